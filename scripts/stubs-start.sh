#!/usr/bin/env bash
# Starts the stand-in for the WeChat API and Tencent Cloud SMS (stubs/WechatSmsStub.java) on $STUB_HOST:443 with a
# self-signed certificate, and writes what the program needs to reach it unchanged: a hosts file sending both hosts
# to it, a trust store holding its certificate, and $RUN_DIR/stubs/jvm.flags, the JVM settings that use them.
# scripts/services-stop.sh stops it.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
RUN_DIR=${RUN_DIR:-$ROOT/.run}
DIR=$RUN_DIR/stubs; STUB_HOST=${STUB_HOST:-127.0.0.1}
mkdir -p "$DIR"; rm -f "$DIR"/stub.p12 "$DIR"/stub.cer "$DIR"/truststore.p12
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.weixin.qq.com" \
  -ext "SAN=dns:api.weixin.qq.com,dns:yun.tim.qq.com" -keystore "$DIR/stub.p12" -storetype PKCS12 \
  -storepass changeit -keypass changeit > /dev/null 2>&1
keytool -exportcert -alias stub -keystore "$DIR/stub.p12" -storepass changeit -file "$DIR/stub.cer" > /dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$DIR/stub.cer" -keystore "$DIR/truststore.p12" -storetype PKCS12 \
  -storepass changeit > /dev/null 2>&1
printf '%s api.weixin.qq.com yun.tim.qq.com\n127.0.0.1 localhost %s\n' "$STUB_HOST" "$(hostname)" > "$DIR/hosts"
echo "-Djdk.net.hosts.file=$DIR/hosts -Djavax.net.ssl.trustStore=$DIR/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit" \
  > "$DIR/jvm.flags"
STUB_HOST=$STUB_HOST STUB_KEYSTORE="$DIR/stub.p12" STUB_ACCOUNTS="$ROOT/stubs/wechat-sms-accounts.properties" \
  nohup java "$ROOT/stubs/WechatSmsStub.java" > "$DIR/wechatsms.log" 2>&1 &
echo $! > "$DIR/wechatsms.pid"
for i in $(seq 1 120); do
  grep -q "listening" "$DIR/wechatsms.log" 2>/dev/null && break
  kill -0 "$(cat "$DIR/wechatsms.pid")" 2>/dev/null || { cat "$DIR/wechatsms.log"; exit 1; }
  sleep 0.25
done
grep -q "listening" "$DIR/wechatsms.log" || { echo "timeout: WeChat/SMS stand-in"; exit 1; }
echo "WeChat/SMS stand-in ready on https://$STUB_HOST:443"
