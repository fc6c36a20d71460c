#!/usr/bin/env bash
# The start: runs the real AndroidGame in Robolectric (the Android host), with the game-server
# stand-in on 127.0.0.1:18080 and chat's Redis on 127.0.0.1:6379, and shows the game's own log lines.
# Needs JDK 17, Maven and Debian's aapt, android-framework-res, sqlite3 and redis-server (.ci/run installs them).
# Extra arguments go to Maven (e.g. -o).
set -euo pipefail
cd "$(dirname "$0")"
redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1 \
  || redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save '' --appendonly no >/dev/null
exec mvn -B -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dsurefire.useFile=false -Dsurefire.redirectTestOutputToFile=false -Drobolectric.logging=stdout "$@"
