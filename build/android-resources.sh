#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar-files, puts their classes on the class path
# and makes the R classes and target/resources.ap_ with Debian's aapt. Run by Maven in
# generate-sources, with the stand-in server's key store password; also makes that server's TLS
# certificate (stubs/server).
set -euo pipefail
password=$1
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "aapt, unzip or $FRAMEWORK is missing: apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi

rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/test-classes target/generated-sources/r
res_args=()
packages=allezo.androidUtils
for scope_dir in target/aar-files/*; do
  scope=$(basename "$scope_dir")
  classes=target/classes
  [ "$scope" = test ] && classes=target/test-classes
  for aar in "$scope_dir"/*.aar; do
    [ -f "$aar" ] || continue
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [ "$scope" = test ] && continue
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
  done
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J target/generated-sources/r --extra-packages "$packages" -F target/resources.ap_

if [ ! -f target/stand-in.p12 ]; then
  keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
    -ext SAN=dns:ccmixter.org,dns:api.jamendo.com -storetype PKCS12 \
    -keystore target/stand-in.p12 -storepass "$password" -keypass "$password" >/dev/null 2>&1
fi
