#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven resolved (their classes into
# target/classes, test-only ones into target/test-classes), makes R with Debian's aapt from
# src/main/res and the AARs' res, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt

unpack() { # $1: file with ':'-separated AAR paths, $2: where their classes go
    local aar d
    [ -s "$1" ] || return 0
    for aar in $(tr ':' ' ' < "$1"); do
        d=$T/aars/$(basename "$aar" .aar)
        [ -d "$d" ] && continue
        unzip -qqo "$aar" -d "$d"
        if [ -f "$d/classes.jar" ]; then unzip -qqo "$d/classes.jar" -d "$2" -x 'META-INF/*'; fi
        for j in "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qqo "$j" -d "$2" -x 'META-INF/*'; fi
        done
        # aapt 1 refuses <id name="x"/> and an android: attr that a styleable gives a format again
        if [ -d "$d/res" ]; then
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
        fi
    done
}
unpack $T/aar-runtime.txt $T/classes
unpack $T/aar-test.txt $T/test-classes

res=() packages=()
for d in $T/aars/*/; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    -I $FRAMEWORK -J $T/generated-sources/aapt --extra-packages "$extra" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=comm.easyscroll.forreader
EOF
