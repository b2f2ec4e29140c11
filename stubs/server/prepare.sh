#!/usr/bin/env bash
# Prepares the backend replacement (stubs/server) in a build directory:
# the TLS keystore for every host of stubs/hosts, and the compiled server classes.
# Usage: prepare.sh <buildDir>   (org.json must already be in <buildDir>/server-lib)
set -euo pipefail
build="${1:?usage: prepare.sh <buildDir>}"
here="$(cd "$(dirname "$0")" && pwd)"
hosts="$here/../hosts"
keystore="$build/stub-keystore.p12"
mkdir -p "$build"

if [ ! -f "$keystore" ] || [ "$hosts" -nt "$keystore" ]; then
    rm -f "$keystore"
    san=$(grep -v '^\s*#' "$hosts" | awk '{for (i = 2; i <= NF; i++) print $i}' | sort -u | sed 's/^/dns:/' | paste -sd, -)
    # certificates unencrypted, so that the file also works as a trust store without a password
    keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -genkeypair -noprompt -storetype PKCS12 -keystore "$keystore" -storepass changeit \
        -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub-server" \
        -ext "SAN=$san,ip:127.0.0.1" >/dev/null
fi

rm -rf "$build/server-classes"
mkdir -p "$build/server-classes"
javac -encoding UTF-8 -nowarn -d "$build/server-classes" -cp "$build/server-lib/*" $(find "$here/src" -name '*.java')
