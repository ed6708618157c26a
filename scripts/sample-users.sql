-- Usuário de exemplo do Meldaria Place: ana.souza@exemplo.com.br, senha place123 (hash BCrypt),
-- no grupo 1, que pode executar todos os serviços HTTP (HTTPSERVICE, *, EXECUTE).
-- Seu e-mail é o do contato 1 do parceiro 1001 nos dados de exemplo do ERP (stubs/sample-data.sql).
INSERT IGNORE INTO sec_sujeito (cod_sujeito, usuario, senha, ativo)
VALUES (1, 'ana.souza@exemplo.com.br', '$2a$10$wMi8z4SAQWSOoO3zEKq1i.bvsTxm9yVkLsnfUO1ACD3xOb/hl4Lfu', TRUE);
INSERT IGNORE INTO sec_lig_suj_grupo (cod_sujeito, cod_grupo) VALUES (1, 1);
INSERT INTO sec_perm (cod_grupo, resource, instance, action)
SELECT 1, 'HTTPSERVICE', '*', 'EXECUTE' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM sec_perm WHERE cod_grupo = 1 AND resource = 'HTTPSERVICE');
