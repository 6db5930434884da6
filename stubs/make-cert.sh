#!/usr/bin/env bash
# Stand-in for the app's backend, which can't be had; the README names it.
# Usage: make-cert.sh <hostsfile> <outdir>
# Makes <outdir>/stub-keystore.p12 (self-signed RSA 2048 key, alias "stub", password changeit) whose
# subjectAltName lists every DNS name in the hosts file, and <outdir>/stub-truststore.p12 trusting it.
# Does nothing when the keystore exists and is newer than the hosts file.
set -euo pipefail
hosts=${1:?usage: make-cert.sh <hostsfile> <outdir>}
out=${2:?usage: make-cert.sh <hostsfile> <outdir>}
ks="$out/stub-keystore.p12"
ts="$out/stub-truststore.p12"
if [[ -f "$ks" && -f "$ts" && ! "$hosts" -nt "$ks" ]]; then
    exit 0
fi
mkdir -p "$out"
san=$(sed -e 's/#.*//' "$hosts" | awk '{for (i = 2; i <= NF; i++) print $i}' | sort -u | sed 's/^/DNS:/' | paste -sd, -)
[[ -n "$san" ]] || { echo "make-cert.sh: no host names in $hosts" >&2; exit 1; }
rm -f "$ks" "$ts" "$out/stub-cert.pem"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=Voicy stub backend" -ext "SAN=$san,IP:127.0.0.1" -ext "BC=ca:false" -ext "EKU=serverAuth" \
    -storetype PKCS12 -keystore "$ks" -storepass changeit -keypass changeit -noprompt
keytool -exportcert -rfc -alias stub -keystore "$ks" -storetype PKCS12 -storepass changeit -file "$out/stub-cert.pem"
keytool -importcert -noprompt -alias stub -file "$out/stub-cert.pem" \
    -storetype PKCS12 -keystore "$ts" -storepass changeit
rm -f "$out/stub-cert.pem"
echo "make-cert.sh: $ks and $ts for $(echo "$san" | tr ',' '\n' | wc -l) names"
