#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts the classes of each on the class path (target/classes), links src/main/res with every AAR's res/ through aapt into R (final ids)
# and the resources file Robolectric reads, and makes the backend stand-in's TLS keystore.
set -euo pipefail
t=target
mkdir -p $t/classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for a in $t/aars/*.aar; do
    d=${a%.aar}
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.tordaria.hdorder
EOF
[ -f $t/backend.p12 ] || keytool -genkeypair -keystore $t/backend.p12 -storetype PKCS12 -storepass changeit \
    -keypass changeit -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=orders.example \
    -ext SAN=dns:orders.example,dns:distributor.example,dns:stock-api.example,dns:app-server.example,dns:shop.example
