#!/usr/bin/env bash
# Self-signed server cert for the fake hosts + a trust store holding it (test only).
set -euo pipefail
OUT=${1:-target/test-tls}
[ -f "$OUT/truststore.jks" ] && exit 0
mkdir -p "$OUT"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=app.shop.example" \
  -ext "SAN=dns:app.shop.example,dns:app.backend.example,dns:hws.m.taobao.com,dns:detail.m.tmall.com,dns:world.taobao.com,dns:localhost,ip:127.0.0.1" \
  -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
keytool -exportcert -alias server -keystore "$OUT/server.p12" -storepass changeit -file "$OUT/server.crt" -rfc
keytool -importcert -alias server -file "$OUT/server.crt" -keystore "$OUT/truststore.jks" \
  -storetype JKS -storepass changeit -noprompt
