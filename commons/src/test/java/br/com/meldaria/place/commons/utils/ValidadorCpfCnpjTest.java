/*
 * Runs ValidadorCpfCnpj.isValid on bare digit strings: valid CPF and CNPJ numbers, the same
 * numbers with one check digit changed, and the length, repetition and punctuation cases it must
 * reject.
 */
package br.com.meldaria.place.commons.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ValidadorCpfCnpjTest {

	@Test
	void digitosVerificadores() {
		// Worked check: the weights 10 to 2 over 529982247 sum to 295, and 295 % 11 = 9 gives 11 -
		// 9 = 2; the weights 11 to 2 over 5299822472 sum to 347, and 347 % 11 = 6 gives 5.
		assertTrue(new ValidadorCpfCnpj("52998224725").isValid(), "CPF válido");
		assertTrue(new ValidadorCpfCnpj("11444777000161").isValid(), "CNPJ válido");
		assertTrue(new ValidadorCpfCnpj("11222333000181").isValid(), "CNPJ válido, segundo dígito 1");
		assertFalse(new ValidadorCpfCnpj("52998224724").isValid(), "CPF com segundo dígito errado");
		assertFalse(new ValidadorCpfCnpj("52998224735").isValid(), "CPF com primeiro dígito errado");
		assertFalse(new ValidadorCpfCnpj("11444777000162").isValid(), "CNPJ com dígito errado");
		assertFalse(new ValidadorCpfCnpj("11111111111").isValid(), "CPF de um dígito repetido");
		assertFalse(new ValidadorCpfCnpj("1144477700016").isValid(), "13 dígitos");
		assertFalse(new ValidadorCpfCnpj("11.444.777/0001-61").isValid(), "com pontuação");
	}
}
