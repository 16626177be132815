#!/usr/bin/env bash
# Installs MariaDB when missing, starts it, creates database gyt and its user, loads schema.sql,
# and starts the stand-in servers of stubs/ in the background when they are not up. It can be run again.
set -e
cd "$(dirname "$0")/.."

if ! command -v mysqladmin >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin ping --silent 2>/dev/null; then
    service mariadb start >/dev/null || { mkdir -p /run/mysqld; chown mysql:mysql /run/mysqld; (mysqld_safe >/dev/null 2>&1 &); }
    for i in $(seq 60); do mysqladmin ping --silent 2>/dev/null && break; sleep 1; done
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS gyt DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'gyt'@'localhost' IDENTIFIED BY 'gyt';
CREATE USER IF NOT EXISTS 'gyt'@'127.0.0.1' IDENTIFIED BY 'gyt';
GRANT ALL ON gyt.* TO 'gyt'@'localhost';
GRANT ALL ON gyt.* TO 'gyt'@'127.0.0.1';
SQL
mysql -uroot gyt < src/main/resources/schema.sql

if ! (exec 3<>/dev/tcp/127.0.0.1/18091) 2>/dev/null; then
    nohup java stubs/Stubs.java > /tmp/gyt-stubs.log 2>&1 &
    for i in $(seq 60); do (exec 3<>/dev/tcp/127.0.0.1/18091) 2>/dev/null && break; sleep 1; done
fi
echo "services up: MariaDB (database gyt), stubs on 127.0.0.1:18091"
