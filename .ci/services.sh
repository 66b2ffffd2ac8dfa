#!/usr/bin/env bash
# Starts on loopback the servers the tests use (idempotent):
# - MariaDB on 3306: the repository (database dpa, user dpa/dpa) and the monitored MariaDB;
# - a second MariaDB on 3307 started with --version=5.7.19 and performance_schema on: the stand-in for a monitored
#   MySQL server (admin user dpa/dpa). It reports 5.7.19, not 8.0.x: MySQL's driver asks servers from 5.7.20 on for
#   @@transaction_isolation, which MariaDB 10.11 does not have;
# - PostgreSQL on 5432 with ssl on (a self-signed certificate for localhost/127.0.0.1; user postgres/postgres).
set -euo pipefail

admin() { # $1: socket
    mariadb -S "$1" -e "DROP USER IF EXISTS ''@'localhost'; DROP USER IF EXISTS ''@'$(hostname)';
      CREATE DATABASE IF NOT EXISTS dpa;
      CREATE USER IF NOT EXISTS 'dpa'@'localhost' IDENTIFIED BY 'dpa';
      CREATE USER IF NOT EXISTS 'dpa'@'%' IDENTIFIED BY 'dpa';
      GRANT ALL PRIVILEGES ON *.* TO 'dpa'@'localhost' WITH GRANT OPTION;
      GRANT ALL PRIVILEGES ON *.* TO 'dpa'@'%' WITH GRANT OPTION;"
}

mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
if ! mariadb-admin ping >/dev/null 2>&1; then
    (mariadbd-safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
    for _ in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
admin /run/mysqld/mysqld.sock

standin=/var/lib/mysql-standin
standin_sock=/run/mysqld/mysqld-standin.sock
if ! mariadb-admin -S "$standin_sock" ping >/dev/null 2>&1; then
    if [ ! -d "$standin/mysql" ]; then
        mkdir -p "$standin" && chown mysql:mysql "$standin"
        mariadb-install-db --user=mysql --datadir="$standin" >/dev/null
    fi
    (mariadbd --no-defaults --user=mysql --datadir="$standin" --bind-address=127.0.0.1 --port=3307 \
        --socket="$standin_sock" --pid-file=/run/mysqld/standin.pid --version=5.7.19 --performance_schema=ON \
        >/dev/null 2>&1 &)
    for _ in $(seq 1 60); do mariadb-admin -S "$standin_sock" ping >/dev/null 2>&1 && break; sleep 1; done
fi
admin "$standin_sock"

pgversion=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q . || pg_createcluster "$pgversion" main
pgdata=$(pg_lsclusters -h | awk 'NR==1 {print $6}')
if [ ! -f "$pgdata/server.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=localhost" \
        -addext "subjectAltName=DNS:localhost,IP:127.0.0.1" \
        -keyout "$pgdata/server.key" -out "$pgdata/server.crt" 2>/dev/null
    chown postgres:postgres "$pgdata/server.key" "$pgdata/server.crt" && chmod 600 "$pgdata/server.key"
fi
pg_lsclusters -h | grep -q online || pg_ctlcluster "$pgversion" main start
su postgres -c "psql -q -c \"ALTER USER postgres PASSWORD 'postgres'\" -c \"ALTER SYSTEM SET ssl = on\" \
    -c \"ALTER SYSTEM SET ssl_cert_file = '$pgdata/server.crt'\" -c \"ALTER SYSTEM SET ssl_key_file = '$pgdata/server.key'\" -c \"SELECT pg_reload_conf()\"" >/dev/null
