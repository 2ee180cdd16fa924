#!/usr/bin/env bash
# Starts the document receiver STAND-IN (not the real receiver; see DocReceiverStub.java) on the port of
# the example config's endpoint.server, with its endpoint.username and endpoint.password. Makes a
# self-signed key store for 127.0.0.1 (receiver.p12) and a trust store holding its certificate
# (truststore.p12, password changeit) for the loader's -Djavax.net.ssl.trustStore when they are missing.
# RECEIVER_PORT and RECEIVER_DIR (default stubs/receiver/store) override the port and the folder.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
config=$here/../../example/config.xml
value() { sed -n "s:.*<$1>\(.*\)</$1>.*:\1:p" "$config" | head -n 1; }
port=${RECEIVER_PORT:-$(value server | sed -E 's#^https://[^/]*:([0-9]+).*#\1#')}
pass=changeit

if [ ! -f "$here/receiver.p12" ]; then
	rm -f "$here/truststore.p12"
	keytool -genkeypair -alias receiver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
		-ext SAN=ip:127.0.0.1 -storetype PKCS12 -keystore "$here/receiver.p12" -storepass $pass -keypass $pass
fi
if [ ! -f "$here/truststore.p12" ]; then
	keytool -exportcert -alias receiver -keystore "$here/receiver.p12" -storepass $pass -rfc -file "$here/receiver.crt"
	keytool -importcert -noprompt -alias receiver -file "$here/receiver.crt" -storetype PKCS12 \
		-keystore "$here/truststore.p12" -storepass $pass
fi

exec java "$here/DocReceiverStub.java" "$port" "$here/receiver.p12" $pass "$(value username)" "$(value password)" \
	"${RECEIVER_DIR:-$here/store}"
