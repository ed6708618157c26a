-- Tabelas de autenticação e permissões do Meldaria Place (MariaDB).
-- senha: hash BCrypt. resource, instance e action: nomes de Resources, Instances e Actions, ou * para todos.

CREATE TABLE IF NOT EXISTS sec_sujeito (
	cod_sujeito INT AUTO_INCREMENT PRIMARY KEY,
	usuario VARCHAR(255) NOT NULL UNIQUE,
	senha VARCHAR(100) NOT NULL,
	ativo BOOLEAN NOT NULL DEFAULT TRUE
);

CREATE TABLE IF NOT EXISTS sec_lig_suj_grupo (
	cod_sujeito INT NOT NULL,
	cod_grupo INT NOT NULL,
	PRIMARY KEY (cod_sujeito, cod_grupo),
	FOREIGN KEY (cod_sujeito) REFERENCES sec_sujeito (cod_sujeito)
);

CREATE TABLE IF NOT EXISTS sec_perm (
	cod_perm INT AUTO_INCREMENT PRIMARY KEY,
	cod_sujeito INT NULL,
	cod_grupo INT NULL,
	resource VARCHAR(50) NOT NULL,
	instance VARCHAR(100) NOT NULL,
	action VARCHAR(50) NOT NULL,
	FOREIGN KEY (cod_sujeito) REFERENCES sec_sujeito (cod_sujeito)
);
