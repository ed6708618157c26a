package br.com.meldaria.place.commons.utils;

/**
 * Valida os dígitos verificadores de um CPF (11 dígitos) ou CNPJ (14 dígitos), sem pontuação.
 *
 */
public class ValidadorCpfCnpj {

	private static final int[] PESOS_CPF = { 11, 10, 9, 8, 7, 6, 5, 4, 3, 2 };

	private static final int[] PESOS_CNPJ = { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };

	private final String digits;

	/**
	 * @param digits só os dígitos do CPF ou CNPJ
	 */
	public ValidadorCpfCnpj(String digits) {
		this.digits = digits;
	}

	/**
	 * @return true, se é um CPF ou CNPJ com dígitos verificadores corretos; qualquer outro texto,
	 * ou um só dígito repetido, é inválido
	 */
	public boolean isValid() {
		if (digits == null || !digits.matches("\\d{11}|\\d{14}"))
			return false;
		if (digits.chars().allMatch(c -> c == digits.charAt(0)))
			return false;
		int[] pesos = digits.length() == 11 ? PESOS_CPF : PESOS_CNPJ;
		int base = digits.length() - 2;
		return digito(base, pesos) == digits.charAt(base) - '0' && digito(base + 1, pesos) == digits.charAt(base + 1) - '0';
	}

	/**
	 * Dígito verificador da posição dada, pelos seus primeiros dígitos (módulo 11), com os últimos
	 * pesos da tabela.
	 */
	private int digito(int posicao, int[] pesos) {
		int offset = pesos.length - posicao;
		int soma = 0;
		for (int i = 0; i < posicao; i++)
			soma += (digits.charAt(i) - '0') * pesos[offset + i];
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}
}
