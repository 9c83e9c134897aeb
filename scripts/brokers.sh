#!/usr/bin/env bash
# Starts the two local RabbitMQ brokers ("boxes") that the shipped settings and the tests use:
# node mbd5672@localhost on port 5672 and node mbd5673@localhost on port 5673. RabbitMQ comes
# from Debian's rabbitmq-server package, installed here when it is missing. A node that is
# already up is left alone. Take a node down and back with
#   rabbitmqctl -n mbd5672@localhost stop_app   /   rabbitmqctl -n mbd5672@localhost start_app
set -e
if ! command -v rabbitmq-server >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y rabbitmq-server
fi
base=${MBD_BROKERS_DIR:-/tmp/mbd-brokers}
for port in 5672 5673; do
	node=mbd$port@localhost
	rabbitmqctl -n "$node" -q ping >/dev/null 2>&1 && continue
	dir=$base/$port
	mkdir -p "$dir/mnesia" "$dir/log"
	rm -f "$dir/pid"
	chown -R rabbitmq:rabbitmq "$base"
	RABBITMQ_NODENAME=$node RABBITMQ_NODE_PORT=$port RABBITMQ_DIST_PORT=$((port + 20000)) \
	RABBITMQ_MNESIA_BASE=$dir/mnesia RABBITMQ_LOG_BASE=$dir/log RABBITMQ_PID_FILE=$dir/pid \
		rabbitmq-server -detached
done
for port in 5672 5673; do
	rabbitmqctl -n "mbd$port@localhost" -q wait --timeout 120 "$base/$port/pid"
done
