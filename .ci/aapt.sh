#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied
# (their classes go to target/classes, the test-only ones to target/test-aar-classes) and runs aapt
# once over the app's resources and every AAR's, which writes R for in.fennevex and for each
# library package, and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/../target"
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes test-aar-classes generated-sources/r
unpack() { # aar, classes folder
    local d="aar-x/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    rm -rf "$2/META-INF"
    return 0
}
res=() pkgs=()
for a in aar/*.aar; do
    unpack "$a" classes
    d="aar-x/$(basename "$a" .aar)"
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
for a in aar-test/*.aar; do [ -f "$a" ] && unpack "$a" test-aar-classes; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_ --extra-packages "$extra"
