#!/usr/bin/env bash
# Starts the program with its services: MariaDB, RocketMQ, then the program on port 8080.
# Ctrl-C (or killing this script) stops the program and the services it started.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
cleanup() { [ -n "${APP:-}" ] && kill "$APP" 2>/dev/null && wait "$APP"; kill "${STUB:-}" 2>/dev/null || true; scripts/services-stop.sh; }
trap cleanup EXIT INT TERM
scripts/services-start.sh
java stubs/InhouseServices.java > .run/inhouse-stub.log 2>&1 & STUB=$!
scripts/stubs-start.sh
[ -n "${SKIP_BUILD:-}" ] || mvn -B -q clean package -DskipTests
mkdir -p .run/logs
java --add-opens=java.base/java.lang=ALL-UNNAMED -Drocketmq.client.logRoot="$ROOT/.run/logs" $(cat .run/stubs/jvm.flags) \
  -jar target/ocm-backend-1.0.0.jar "$@" &
APP=$!
wait "$APP"
