#!/usr/bin/env bash
# Run by Maven in generate-sources. Compiles src/main/res with Debian's aapt into
# target/resources.ap_ for Robolectric, writes the libraries' R classes, unpacks each AAR's
# classes, and fails when aapt gives a resource another id than the hand-written R.java files.
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")"
T=target
GEN=$T/generated-sources/r
rm -rf $T/aar-x $T/r-gen $GEN
mkdir -p $T/aar-x $T/r-gen $GEN $T/classes $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $T/aars/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    if [ -d "$d/res" ]; then
        # aapt v1 does not know <id name=.../> in values files.
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# AARs only the tests use: their classes go onto the test classpath.
for aar in $T/aars-test/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] && continue
    d=$T/aar-x/test-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$extra" -J $T/r-gen -F $T/resources.ap_
app=$T/r-gen/com/quanovex/uni_tencent_call/R.java
ids() {
    awk '/class [a-z_]+ *\{/ { match($0, /class [a-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
         /static (final )?int [A-Za-z0-9_]+ *= *0x/ { gsub(/[ ;]/, ""); sub(/.*int/, ""); print type "/" $0 }' "$1" | sort -t= -k1,1
}
ids $app > $T/ids-aapt.txt
for r in src/main/java/com/quanovex/uni_tencent_call/R.java src/main/java/com/zennotia/trtcliveroom/R.java; do
    bad=$(ids $r | join -t= -j1 - $T/ids-aapt.txt | awk -F= '$2 != $3')
    if [ -n "$bad" ]; then
        echo "aapt ids differ from $r (name=R.java=aapt); declare them in res/values/public.xml:" >&2
        echo "$bad" >&2
        exit 1
    fi
done
rm $app
cp -r $T/r-gen/. $GEN/
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.quanovex.uni_tencent_call
PROPS
