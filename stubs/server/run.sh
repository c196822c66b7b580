#!/bin/sh
# Stand-in for the phone app's server: compiles stubs/server and starts it on 127.0.0.1, with the stand-in of a fitness
# centre's GX server (GxServer) on --gx-port (default port + 1000) unless --no-gx.
# usage: stubs/server/run.sh [port, default 18080] [--state FILE] [--access-ttl SECONDS] [--refresh-ttl SECONDS]
#                            [--gx-port PORT] [--no-gx]
# The app then needs -Dshp.baseUrl=http://127.0.0.1:PORT/shpV2 (see SHPConstant.Url.BASE_URL).
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
GSON="$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
[ -f "$GSON" ] || mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
OUT="${TMPDIR:-/tmp}/shp-stub-server-classes"
rm -rf "$OUT" && mkdir -p "$OUT"
javac -encoding UTF-8 -d "$OUT" -cp "$GSON" "$DIR"/src/care/shp/stubserver/*.java
exec java -Dfile.encoding=UTF-8 -Dstdout.encoding=UTF-8 -cp "$OUT:$GSON" care.shp.stubserver.StubServer --seed "$DIR/seed.json" "$@"
