#!/usr/bin/env bash
# Build step called by Maven (pom.xml, generate-sources): unpacks the AARs that Maven copied to
# $1/aar, puts their classes on the class output (androidx.test's on the test output), and makes
# the app's and the libraries' R classes and the resource package Robolectric reads with aapt.
set -euo pipefail
alvo=$1
base=$(pwd)
rm -rf "$alvo/aar-x" "$alvo/generated-sources/r"
mkdir -p "$alvo/aar-x" "$alvo/generated-sources/r" "$alvo/classes" "$alvo/test-classes/com/android/tools"
recursos=()
pacotes=()
for aar in "$alvo"/aar/*.aar; do
    dir="$alvo/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        */androidx.test*) destino="$alvo/test-classes" ;;
        *) destino="$alvo/classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$destino" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        recursos+=(-S "$dir/res")
        pacotes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${recursos[@]}" \
    --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -J "$alvo/generated-sources/r" -F "$alvo/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pacotes[*]}")"
cat > "$alvo/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$alvo/resources.ap_
android_custom_package=com.selvimex
EOF
