#!/usr/bin/env bash
# Compiles src/main/res with aapt2, keeping the ids of the given R.java; unpacks androidx.test:monitor;
# makes the stub server's TLS key and hosts file (never committed). Args: target dir, framework-res.apk.
set -euo pipefail
out=$1; framework=$2
mkdir -p "$out/res"
awk -F'[ =;]+' '/public static final class/ {type=$6}
  /public static final int [A-Za-z_0-9]+=0x/ {print "com.jalrario.shearersupply:" type "/" $6 " = " $7}' \
  src/main/java/com/jalrario/shearersupply/R.java > "$out/res/ids.txt"
rm -f "$out/res/res.zip"
aapt2 compile --dir src/main/res -o "$out/res/res.zip"
aapt2 link -o "$out/app.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
  --stable-ids "$out/res/ids.txt" "$out/res/res.zip"
mkdir -p "$out/monitor" && unzip -oq "$out/monitor.aar" classes.jar -d "$out/monitor"
[ -f "$out/stub.p12" ] || keytool -genkeypair -keystore "$out/stub.p12" -storetype PKCS12 -storepass stubstub \
  -alias stub -keyalg RSA -dname CN=stub -validity 3650 \
  -ext san=dns:api.flickr.com,dns:www.googleapis.com,dns:api.twitter.com,ip:127.0.0.1 >/dev/null 2>&1
printf '127.0.0.1 localhost api.flickr.com www.googleapis.com api.twitter.com\n' > "$out/hosts"
