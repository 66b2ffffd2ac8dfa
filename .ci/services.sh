#!/usr/bin/env bash
# Starts on loopback the servers the tests use (idempotent): MariaDB (repository and monitored MariaDB) on 3306,
# PostgreSQL (monitored PostgreSQL) on 5432. Creates the repository database and its user.
set -euo pipefail

if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mariadbd-safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
    for _ in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS dpa;
  CREATE USER IF NOT EXISTS 'dpa'@'localhost' IDENTIFIED BY 'dpa';
  CREATE USER IF NOT EXISTS 'dpa'@'127.0.0.1' IDENTIFIED BY 'dpa';
  GRANT ALL PRIVILEGES ON *.* TO 'dpa'@'localhost' WITH GRANT OPTION;
  GRANT ALL PRIVILEGES ON *.* TO 'dpa'@'127.0.0.1' WITH GRANT OPTION;"

pgversion=$(ls /usr/lib/postgresql | sort -n | tail -1)
if ! pg_lsclusters -h | grep -q online; then
    pg_lsclusters -h | grep -q . || pg_createcluster "$pgversion" main
    pg_ctlcluster "$pgversion" main start
fi
su postgres -c "psql -q -c \"ALTER USER postgres PASSWORD 'postgres'\""
