#!/usr/bin/env bash
# Stops what scripts/services-start.sh started.
ROOT=$(cd "$(dirname "$0")/.." && pwd)
RUN_DIR=${RUN_DIR:-$ROOT/.run}
for p in broker namesrv; do
  f="$RUN_DIR/mq/$p.pid"; [ -f "$f" ] || continue
  pid=$(cat "$f"); kill "$pid" 2>/dev/null || continue
  for i in $(seq 1 60); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
  kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  rm -f "$f"
done
for f in "$RUN_DIR"/stubs/*.pid; do [ -f "$f" ] && { kill "$(cat "$f")" 2>/dev/null; rm -f "$f"; }; done
if [ -f "$RUN_DIR/db/server.pid" ]; then
  mariadb-admin --socket="$RUN_DIR/db/mysqld.sock" -uroot shutdown 2>/dev/null || kill "$(cat "$RUN_DIR/db/server.pid")" 2>/dev/null
  rm -f "$RUN_DIR/db/server.pid"
fi
true
