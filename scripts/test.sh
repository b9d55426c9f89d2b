#!/usr/bin/env bash
# Builds the program and runs all tests, starting (and afterwards stopping) MariaDB and RocketMQ.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
trap 'kill "${STUB:-}" 2>/dev/null || true; scripts/services-stop.sh' EXIT
scripts/services-start.sh
java stubs/InhouseServices.java > .run/inhouse-stub.log 2>&1 & STUB=$!
scripts/stubs-start.sh
mvn -B clean verify -Ddb.port="${DB_PORT:-13306}" -Dns.port="${NS_PORT:-19876}" -Dstub.jvm.flags="$(cat .run/stubs/jvm.flags)"
