#!/usr/bin/env bash
# Run by pom.xml at generate-sources: unpacks the AndroidX AARs, puts their classes into target/classes,
# and links the app's manifest, resources and assets with Debian's aapt into R.java and target/resources.ap_.
set -euo pipefail
t=target
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r src/main/res src/main/assets
res=()
pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
    fi
    if [ -d "$d/res" ]; then
        # aapt 1 rejects the short <id name=...> form that newer AARs use
        find "$d/res" -name values.xml -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
    -J $t/generated-sources/r -F $t/resources.ap_
