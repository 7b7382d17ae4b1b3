#!/usr/bin/env bash
# Starts or stops the app's servers: PostgreSQL 15 (+ PostGIS), parse-server on 127.0.0.1:1337/parse
# and the stand-in service (stubs/service) on 127.0.0.1:1338.
# Usage: bash server/run.sh start|stop   (from any directory; start on a running set restarts it)
# Needs the Debian packages postgresql-15 and postgresql-15-postgis-3, and node + npm.
set -euo pipefail

SERVER_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(dirname "$SERVER_DIR")"
RUN="$SERVER_DIR/.run"
PARSE_URL=http://127.0.0.1:1337/parse/health
STUB_URL=http://127.0.0.1:1338/

psql_admin() { (cd / && runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qAt "$@"); }

kill_pid() { # kill_pid NAME: stop the process whose pid is in $RUN/NAME.pid
  local f="$RUN/$1.pid" pid
  [ -f "$f" ] || return 0
  pid="$(cat "$f")"
  if kill -0 "$pid" 2>/dev/null; then
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -9 "$pid" 2>/dev/null || true
  fi
  rm -f "$f"
}

stop_node() { kill_pid parse; kill_pid stub; }

stop() {
  stop_node
  if [ -f "$RUN/pg-started-by-us" ]; then
    pg_ctlcluster 15 main stop || true
    rm -f "$RUN/pg-started-by-us"
  fi
  echo "servers stopped"
}

wait_for() { # wait_for URL TEXT LOG...: poll URL until its answer contains TEXT
  local url="$1" text="$2"; shift 2
  for _ in $(seq 120); do
    if curl -fsS --max-time 2 "$url" 2>/dev/null | grep -q "$text"; then return 0; fi
    sleep 0.5
  done
  echo "no answer from $url after 60 s" >&2
  for log in "$@"; do echo "--- tail of $log" >&2; tail -n 40 "$log" >&2 || true; done
  return 1
}

start() {
  mkdir -p "$RUN"
  stop_node # a second start restarts cleanly

  # PostgreSQL cluster 15/main: create when missing, start when down (remember that we did).
  if ! pg_lsclusters -h 2>/dev/null | awk '$1 == 15 && $2 == "main"' | grep -q .; then
    pg_createcluster 15 main >/dev/null
  fi
  if ! pg_lsclusters -h | awk '$1 == 15 && $2 == "main" {print $4}' | grep -q online; then
    pg_ctlcluster 15 main start
    touch "$RUN/pg-started-by-us"
  fi
  for _ in $(seq 60); do psql_admin -c 'select 1' >/dev/null 2>&1 && break; sleep 0.5; done

  # Role, and a fresh database every start so each run begins from the same state.
  psql_admin <<'SQL'
SET client_min_messages = warning;
SELECT 'CREATE ROLE canthogo LOGIN PASSWORD ''canthogo'''
  WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'canthogo') \gexec
DROP DATABASE IF EXISTS canthogo WITH (FORCE);
CREATE DATABASE canthogo OWNER canthogo;
SQL
  psql_admin -d canthogo -c 'CREATE EXTENSION IF NOT EXISTS postgis'

  if [ ! -d "$SERVER_DIR/node_modules" ]; then
    (cd "$SERVER_DIR" && npm ci --ignore-scripts --no-audit --no-fund)
  fi

  (cd "$ROOT" && exec nohup node server/server.js >"$RUN/parse.log" 2>&1 </dev/null) &
  echo $! >"$RUN/parse.pid"
  (cd "$ROOT" && exec nohup node stubs/service/server.js >"$RUN/stub.log" 2>&1 </dev/null) &
  echo $! >"$RUN/stub.pid"

  if ! wait_for "$PARSE_URL" ok "$RUN/parse.log" || ! wait_for "$STUB_URL" ok "$RUN/stub.log"; then
    exit 1
  fi
  echo "parse-server: http://127.0.0.1:1337/parse (appId canthogo, masterKey canthogo-master)"
  echo "stand-in service: http://127.0.0.1:1338"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: bash server/run.sh start|stop" >&2; exit 2 ;;
esac
