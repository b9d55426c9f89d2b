#!/usr/bin/env bash
# Starts the program's services on this machine: MariaDB 10.11 (Debian's mariadb-server, installed
# when missing) with the parts' SQL loaded, and a RocketMQ 4.9.4 name server and broker.
# State lives under .run/ (RUN_DIR); scripts/services-stop.sh stops what this started.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
RUN_DIR=${RUN_DIR:-$ROOT/.run}
DB_DIR=$RUN_DIR/db; MQ_DIR=$RUN_DIR/mq
DB_PORT=${DB_PORT:-13306}; NS_PORT=${NS_PORT:-19876}; BROKER_PORT=${BROKER_PORT:-20911}
DATABASES="ocmsmbus ocmaccnt ocminfo ocmmdm ompconfig ocmtags"
# created before the consumers start, so they see them at once
TOPICS=${TOPICS:-"PACKACCNTLOGMSG SALEORDERS COUPON_EXPIRE_MSG MEMBERMSG SENDMSG smbus"}
mkdir -p "$RUN_DIR"

# ---- MariaDB ----
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server >/dev/null
fi
rm -rf "$DB_DIR"; mkdir -p "$DB_DIR"
mariadb-install-db --user=root --datadir="$DB_DIR/data" --auth-root-authentication-method=normal \
  --skip-test-db --innodb-log-file-size=16M > "$DB_DIR/install.log" 2>&1
nohup mariadbd --no-defaults --user=root --datadir="$DB_DIR/data" --port=$DB_PORT --bind-address=127.0.0.1 \
  --socket="$DB_DIR/mysqld.sock" --pid-file="$DB_DIR/mysqld.pid" --log-error="$DB_DIR/mysqld.err" \
  --innodb-buffer-pool-size=64M --innodb-log-file-size=16M --lower-case-table-names=1 \
  --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci > "$DB_DIR/stdout.log" 2>&1 &
echo $! > "$DB_DIR/server.pid"
for i in $(seq 1 120); do
  mariadb-admin --socket="$DB_DIR/mysqld.sock" -uroot ping >/dev/null 2>&1 && break
  kill -0 "$(cat "$DB_DIR/server.pid")" 2>/dev/null || { cat "$DB_DIR/mysqld.err"; exit 1; }
  sleep 0.5
done
mariadb --socket="$DB_DIR/mysqld.sock" -uroot -e "CREATE USER IF NOT EXISTS 'ocm'@'%' IDENTIFIED BY 'ocmpw';
  CREATE USER IF NOT EXISTS 'ocm'@'localhost' IDENTIFIED BY 'ocmpw';"
DB_DIR="$DB_DIR" "$ROOT/scripts/load-sql.sh" $DATABASES
echo "MariaDB ready on 127.0.0.1:$DB_PORT"

# ---- RocketMQ ----
rm -rf "$MQ_DIR"; mkdir -p "$MQ_DIR/home/conf" "$MQ_DIR/store" "$MQ_DIR/logs"
mvn -B -q -f "$ROOT/scripts/rocketmq-server-pom.xml" dependency:build-classpath \
  -Dmdep.outputFile="$MQ_DIR/cp.txt" >/dev/null
for n in namesrv broker tools; do
cat > "$MQ_DIR/home/conf/logback_$n.xml" <<XML
<configuration>
  <appender name="FILE" class="ch.qos.logback.core.FileAppender">
    <file>$MQ_DIR/logs/$n.log</file>
    <encoder><pattern>%d{HH:mm:ss.SSS} %-5level [%thread] %logger{20} - %msg%n</pattern></encoder>
  </appender>
  <root level="INFO"><appender-ref ref="FILE"/></root>
</configuration>
XML
done
echo "listenPort=$NS_PORT" > "$MQ_DIR/home/conf/namesrv.conf"
cat > "$MQ_DIR/home/conf/broker.conf" <<CONF
brokerClusterName=DefaultCluster
brokerName=broker-a
brokerId=0
brokerRole=ASYNC_MASTER
flushDiskType=ASYNC_FLUSH
namesrvAddr=127.0.0.1:$NS_PORT
brokerIP1=127.0.0.1
listenPort=$BROKER_PORT
autoCreateTopicEnable=true
autoCreateSubscriptionGroup=true
storePathRootDir=$MQ_DIR/store
storePathCommitLog=$MQ_DIR/store/commitlog
mappedFileSizeCommitLog=67108864
waitTimeMillsInSendQueue=2000
CONF
COMMON="-cp $(cat "$MQ_DIR/cp.txt") -Drocketmq.home.dir=$MQ_DIR/home -Drocketmq.client.logRoot=$MQ_DIR/logs -Duser.home=$MQ_DIR"
OPENS="--add-opens=java.base/java.nio=ALL-UNNAMED --add-opens=java.base/jdk.internal.ref=ALL-UNNAMED"
wait_for() {  # <pidfile> <logfile> <pattern> <seconds>
  local end=$((SECONDS + $4))
  until grep -q "$3" "$2" 2>/dev/null; do
    kill -0 "$(cat "$1")" 2>/dev/null || { echo "process died: $2"; cat "$2"; tail -50 "$MQ_DIR"/logs/*.log; exit 1; }
    [ $SECONDS -lt $end ] || { echo "timeout: $2"; exit 1; }
    sleep 0.25
  done
}
nohup java -Xms128m -Xmx256m -Xmn64m $COMMON $OPENS org.apache.rocketmq.namesrv.NamesrvStartup \
  -c "$MQ_DIR/home/conf/namesrv.conf" > "$MQ_DIR/logs/namesrv.out" 2>&1 &
echo $! > "$MQ_DIR/namesrv.pid"
wait_for "$MQ_DIR/namesrv.pid" "$MQ_DIR/logs/namesrv.out" "boot success" 60
nohup java -Xms256m -Xmx512m -Xmn128m $COMMON $OPENS org.apache.rocketmq.broker.BrokerStartup \
  -c "$MQ_DIR/home/conf/broker.conf" > "$MQ_DIR/logs/broker.out" 2>&1 &
echo $! > "$MQ_DIR/broker.pid"
wait_for "$MQ_DIR/broker.pid" "$MQ_DIR/logs/broker.out" "boot success" 90
for t in $TOPICS; do
  java -Xmx128m $COMMON org.apache.rocketmq.tools.command.MQAdminStartup updateTopic \
    -n "127.0.0.1:$NS_PORT" -c DefaultCluster -t "$t" -r 4 -w 4 | grep -q success \
    || { echo "could not create topic $t"; exit 1; }
done
echo "RocketMQ ready: name server 127.0.0.1:$NS_PORT"
