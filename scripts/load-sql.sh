#!/usr/bin/env bash
# (Re)loads the named databases (all when none is named) into the running MariaDB from
# src/main/resources/sql/<database>/*.sql, in file-name order. Each database is dropped and made anew.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
DB_DIR=${DB_DIR:-${RUN_DIR:-$ROOT/.run}/db}
SQL="mariadb --socket=$DB_DIR/mysqld.sock -uroot"
for d in ${@:-ocmsmbus ocmaccnt ocminfo ocmmdm ompconfig ocmtags}; do
  echo "DROP DATABASE IF EXISTS $d; CREATE DATABASE $d DEFAULT CHARACTER SET utf8mb4;
        GRANT ALL PRIVILEGES ON $d.* TO 'ocm'@'%'; GRANT ALL PRIVILEGES ON $d.* TO 'ocm'@'localhost';" | $SQL
  for f in $(ls "$ROOT"/src/main/resources/sql/$d/*.sql 2>/dev/null | sort); do
    $SQL "$d" < "$f" || { echo "failed to load $f"; exit 1; }
  done
done
