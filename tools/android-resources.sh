#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, their
# res/ is compiled with the app's res/ by Debian's aapt into R classes and a resource apk that
# Robolectric loads (target/classes/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r
stamp=$T/aar/.stamp
if [ ! -f $stamp ] || [ -n "$(find $T/aars -newer $stamp -name '*.aar' | head -1)" ]; then
  rm -rf $T/aar/*
  for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'module-info.class' 'META-INF/versions/*'
    done
    if [ -d "$d/res" ]; then
      # aapt 1 rejects parts of newer res/: rewrite them.
      find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+)%</dimen>#<item name="\1" type="dimen" format="fraction">\2%</item>#g' \
        -e 's#<attr name="android:lStar"\s*/>##g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
    fi
  done
  touch $stamp
fi

res=(-S src/main/res)
pkgs=()
for d in $T/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf $T/generated-sources/r/* $T/resources.ap_
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${res[@]}" --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_ 2>&1 \
  | grep -v -e 'warning' -e 'nothing matches overlay' || true
[ -f $T/resources.ap_ ] || { echo "aapt failed"; exit 1; }
# androidx.core reads ColorStateListItem_android_lStar (an API-31 attribute the framework-res lacks):
# point it at the same styleable slot as app:lStar.
find $T/generated-sources/r -name R.java -exec sed -i -E \
  's#^(\s*public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);)#\1 public static final int ColorStateListItem_android_lStar=\3;#' {} +
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=com.brasavio.store
PROPS
