#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (classes into target/classes,
# res and manifest into target/aar-x), then links src/main/res with theirs through Debian's aapt:
# R classes into target/generated-sources/r, the resource apk Robolectric reads into
# target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-x $T/generated-sources/r
RES="-S src/main/res"
# R packages that the SDK's own code imports, beside the AARs' own
PKGS=":com.ixriza.sdk:com.ixriza.sdk.portrait:com.ixriza.sdk.media:com.ixriza.sdk.entry:com.ixriza.sdk.user.base:com.ixriza.chat.core:com.ixriza.chat.res.common:com.ixriza.sdk.user.facebook:com.ixriza.sdk.user.google"
for aar in $T/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    x=$T/aar-x/$name
    rm -rf "$x"
    mkdir -p "$x"
    unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$x" 2>/dev/null || true
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -x 'META-INF/*' -d $T/classes
    # Kotlin finds an AAR's top-level functions (e.g. fragment-ktx's viewModels) through these
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true
    if [ -d "$x/res" ]; then
        # aapt v1 does not know <id name=".."/> nor android:lStar (API 31); the styleable's
        # android:lStar becomes an attr of its own, so its R field (read by androidx.core) stays
        find "$x/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
            -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
            -e 's|<attr name="android:lStar" */>|<attr format="float" name="android_lStar"/>|' \
            -e '/android:lStar/d' {} +
        find "$x/res" -name '*.xml' -exec sed -i -e '/android:lStar/d' {} +
        RES="$RES -S $x/res"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml $RES \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "${PKGS#:}" -A src/main/assets -F $T/resources.ap_
