#!/usr/bin/env bash
# Test set-up for the payments server stand-in: the hosts file that maps the servers' fixed host
# names to this machine, the stand-in's certificate and the trust store that accepts it (target/).
set -euo pipefail
mkdir -p "$1" && cd "$1"
HOSTS="api.payments.example api.staging.payments.example checkout-api.payments.example checkout-api.staging.payments.example api.acme.example api.gateway.example"
{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "127.0.0.1 $h"; done; } > test-hosts
[ -f server.p12 ] && [ -f test-truststore.p12 ] && exit 0
rm -f server.p12 server.cer test-truststore.p12
SAN="$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.payments.example \
    -ext "SAN=$SAN" -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias server -keystore server.p12 -storepass changeit -file server.cer >/dev/null 2>&1
keytool -importcert -noprompt -alias server -file server.cer -keystore test-truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
