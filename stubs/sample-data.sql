-- Stand-in for the company ERP (Meldaria-W), written for running and testing this project: not the ERP itself.
-- Sample data: partner 1001 (its own head office) and its contacts, requests and titles.
-- The Place user ana.souza@exemplo.com.br is contact 1 of partner 1001. Dates are relative to today.

INSERT INTO UnidadeFederativa (CODUF, UF, DESCRICAO) VALUES (35, 'SP', 'São Paulo'), (33, 'RJ', 'Rio de Janeiro');
INSERT INTO Cidade (CODCID, NOMECID, CODUF) VALUES (1, 'São Paulo', 35), (2, 'Rio de Janeiro', 33);
INSERT INTO Endereco (CODEND, TIPO, NOMEEND, AD_TIPONOMEEND) VALUES
	(1, 'RUA', 'DAS FLORES', 'RUA DAS FLORES'),
	(2, 'AV', 'ATLÂNTICA', 'AVENIDA ATLÂNTICA');
INSERT INTO Bairro (CODBAI, NOMEBAI) VALUES (1, 'CENTRO'), (2, 'COPACABANA');

INSERT INTO Perfil (CODTIPPARC, DESCRTIPPARC) VALUES
	(10001, 'Usuário chave'),
	(20001, 'Até R$ 4,8 milhões'),
	(30001, 'De 11 a 50 funcionários'),
	(40001, 'Processos definidos'),
	(50001, 'Serviços de tecnologia');

INSERT INTO Parceiro (CODPARC, NOMEPARC, RAZAOSOCIAL, CGC_CPF, CODPARCMATRIZ, CODEND, NUMEND, COMPLEMENTO, CODBAI, CODCID, CEP,
		DTNASC, SIMPLES, AD_ATACADO, AD_VAREJO, AD_INDUSTRIA, AD_SERVICO, AD_SEG_PRINC, AD002, AD003, AD004, AD005, ATIVO) VALUES
	(1001, 'Exemplo Tecnologia', 'Exemplo Tecnologia Ltda', '11222333000181', 1001, 1, '100', 'Sala 12', 1, 1, '01001000',
		DATE '2005-03-15', 'N', 'N', 'N', 'N', 'S', 'S', 20001, 30001, 40001, 50001, 'S'),
	(2002, 'Outra Empresa', 'Outra Empresa S.A.', '12345678000195', 2002, 2, '500', NULL, 2, 2, '22021001',
		DATE '1998-07-01', 'S', 'N', 'S', 'N', 'N', 'V', NULL, NULL, NULL, NULL, 'S');

INSERT INTO Contato (CODPARC, CODCONTATO, NOMECONTATO, CARGO, EMAIL, TELEFONE, DTNASC, ATIVO, AD_ABREOS, AD_CHAT, AD_DOWNLOAD,
		POSSUIACESSOBT, RECEBEBOLETOEMAIL, RECEBENOTAEMAIL, AD_RECAVICOB) VALUES
	(1001, 1, 'Ana Souza', 'Gerente financeira', 'ana.souza@exemplo.com.br', '1133334444', DATE '1985-05-20', 'S', 'S', 'S', 'S', 'N', 'S', 'S', 'S'),
	(1001, 2, 'Bruno Lima', 'Analista de TI', 'bruno.lima@exemplo.com.br', '1133335555', DATE '1990-11-02', 'S', 'S', 'N', 'S', 'N', 'N', 'N', 'N'),
	(1001, 3, 'Carlos Pereira', 'Almoxarife', NULL, '1133336666', NULL, 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N'),
	(2002, 1, 'Joana Reis', 'Diretora', 'joana.reis@outraempresa.com.br', '2122223333', NULL, 'S', 'S', 'S', 'S', 'N', 'S', 'S', 'S');

INSERT INTO PerfilContato (CODPARC, CODCONTATO, CODTIPPARC, DTCERTIF) VALUES (1001, 1, 10001, DATEADD(DAY, -200, CURRENT_DATE));

INSERT INTO EmpresaLicenciada (CODPARC, SEQ, CNPJCPF, RAZAOSOCIAL, NOME) VALUES
	(1001, 1, '44.555.666/0001-81', 'Exemplo Comércio Ltda', 'Exemplo Comércio'),
	(1001, 2, '77.888.999/0001-81', 'Exemplo Serviços Ltda', 'Exemplo Serviços');

INSERT INTO SolicCnpjLicenciados (CODSOLIC, CODPARC, CODPARCMATRIZ, CODCONTATO, TIPOSOLIC, ATIVO, CNPJCPF, RAZAOSOCIAL, NOMEFANTASIA, DHSOLIC) VALUES
	(1, 1001, 1001, 1, 'N', 'S', '12.345.678/0001-95', 'Nova Filial Ltda', 'Nova Filial', DATEADD(DAY, -10, LOCALTIMESTAMP(0))),
	(2, 1001, 1001, 1, 'I', 'S', '77.888.999/0001-81', 'Exemplo Serviços Ltda', 'Exemplo Serviços', DATEADD(DAY, -2, LOCALTIMESTAMP(0)));

INSERT INTO Natureza (CODNAT, DESCRNAT, CODNATPAI) VALUES
	(110101, 'Licença de uso do sistema', 110100),
	(110201, 'Mensalidade de manutenção', 110200),
	(110501, 'Consultoria', 110500),
	(190001, 'Outras receitas', 190000);

INSERT INTO TipoTitulo (CODTIPTIT, DESCRTIPTIT) VALUES
	(4, 'Boleto'),
	(8, 'Cheque'),
	(19, 'Cobrança jurídica'),
	(22, 'Cartão de crédito');

INSERT INTO ContaBancaria (CODCTABCOINT, CODEMP, CODBCO, DESCRICAO, ULTNOSSONUM) VALUES (5, 1, 1, 'Banco do Brasil - cobrança', 1000);

-- 5001 vence em 20 dias; 5002 venceu há 5 dias; 5003 há 45 dias; 5004 há 5 dias, título jurídico (19);
-- 5005 já baixado e 5006 de outro parceiro: nenhum dos dois aparece para o parceiro 1001.
INSERT INTO Financeiro (NUFIN, CODEMP, CODPARC, NUMNOTA, NUNOTA, DESDOBRAMENTO, DTNEG, DTVENC, VLRDESDOB, VLRLIQUIDO, AD_VLRTOTAL,
		CODNAT, CODTIPTIT, CODBCO, CODCTABCOINT, NOSSONUM, HISTORICO, RECDESP, PROVISAO, ORIGEM, DHBAIXA, AD_RENEGSKPLACE) VALUES
	(5001, 1, 1001, 7001, 9001, '1', DATEADD(DAY, -10, CURRENT_DATE), DATEADD(DAY, 20, CURRENT_DATE), 1500.00, NULL, 1500.00,
		110201, 4, 1, 5, '901', 'Mensalidade', 1, 'N', 'F', NULL, 'N'),
	(5002, 1, 1001, 7002, 9002, '1', DATEADD(DAY, -35, CURRENT_DATE), DATEADD(DAY, -5, CURRENT_DATE), 1000.00, NULL, 1000.00,
		110101, 4, 1, 5, '902', 'Licença de uso', 1, 'N', 'F', NULL, NULL),
	(5003, 1, 1001, 7003, 9003, '1', DATEADD(DAY, -75, CURRENT_DATE), DATEADD(DAY, -45, CURRENT_DATE), 800.00, NULL, 800.00,
		110501, 4, 1, 5, '903', 'Consultoria', 1, 'N', 'F', NULL, 'N'),
	(5004, 1, 1001, 7004, 9004, '1', DATEADD(DAY, -35, CURRENT_DATE), DATEADD(DAY, -5, CURRENT_DATE), 2500.00, NULL, 2500.00,
		190001, 19, 1, 5, '904', 'Cobrança jurídica', 1, 'N', 'F', NULL, 'N'),
	(5005, 1, 1001, 7005, 9005, '1', DATEADD(DAY, -60, CURRENT_DATE), DATEADD(DAY, -30, CURRENT_DATE), 1500.00, 1500.00, 1500.00,
		110201, 4, 1, 5, '905', 'Mensalidade paga', 1, 'N', 'F', DATEADD(DAY, -31, LOCALTIMESTAMP(0)), 'N'),
	(5006, 1, 2002, 7006, 9006, '1', DATEADD(DAY, -10, CURRENT_DATE), DATEADD(DAY, 10, CURRENT_DATE), 700.00, NULL, 700.00,
		110201, 4, 1, 5, '906', 'Mensalidade', 1, 'N', 'F', NULL, 'N');
