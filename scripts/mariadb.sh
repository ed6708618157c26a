#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it, and creates the database
# "place", its user (place/place) and the authentication schema. SQL files given as arguments
# (for example scripts/sample-users.sql) are loaded into the database afterwards.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin ping --silent >/dev/null 2>&1; then
	service mariadb start >/dev/null
fi

mysql <<'SQL'
CREATE DATABASE IF NOT EXISTS place CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'place'@'localhost' IDENTIFIED BY 'place';
GRANT ALL PRIVILEGES ON place.* TO 'place'@'localhost';
SQL
mysql place < auth/src/main/resources/db/auth-schema.sql
for sql in "$@"; do
	mysql place < "$sql"
done
echo "MariaDB: database place ready on localhost:3306"
