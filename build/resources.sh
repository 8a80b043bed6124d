#!/usr/bin/env bash
# Packs src/main/res, the manifest and the assets into $target/resources.ap_ with Debian's aapt, every
# resource at the id that R.java gives it, and writes Robolectric's test_config.properties.
# R.java stays as given: the public ids are written into target/ from it, only for names that
# src/main/res defines. Run by Maven (antrun) from the project's folder.
set -euo pipefail
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
target=${1:-target}
res=$target/res
rm -rf "$res" && mkdir -p "$target" && cp -r src/main/res "$res"

# type name id, one a line, from R.java (styleable arrays left out)
awk '/public static final class/ { type = $5 }
     /public static final int [A-Za-z0-9_]+=0x/ { split($5, kv, "="); sub(/;.*/, "", kv[2]); print type, kv[1], kv[2] }' \
    src/main/java/net/lorbetro/h5box/R.java > $target/r-ids.txt

# type name, one a line, for every resource that src/main/res defines
{
  for f in src/main/res/*/*; do
    dir=$(basename "$(dirname "$f")"); type=${dir%%-*}
    [ "$type" = values ] && continue
    name=$(basename "$f"); name=${name%%.*}
    echo "$type $name $name"
  done
  cat src/main/res/values*/*.xml 2>/dev/null | tr '\n' ' ' | grep -oE '<(string|color|dimen|style|string-array|integer-array|array|attr|integer|bool|item type="[a-z]+")[^>]* name="[^"]+"' |
    sed -E 's/<item type="([a-z]+)".*name="([^"]+)"/\1 \2/; s/<(string|integer)-array .*name="([^"]+)"/array \2/; s/<([a-z]+)[^>]* name="([^"]+)"/\1 \2/' |
    grep -v ' android:' | awk '{ r = $2; if ($1 == "style") gsub(/\./, "_", r); print $1, r, $2 }' || true
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res | sed -E 's|@\+id/(.*)|id \1 \1|' || true
} | sort -u > $target/res-defined.txt

out="$res/values/public_ids.xml"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk 'NR == FNR { have[$1 " " $2] = $3; next }
       ($1 " " $2) in have {
         name = have[$1 " " $2]
         if ($1 == "id") printf "    <item type=\"id\" name=\"%s\"/>\n", name
         printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, name, $3 }' \
      $target/res-defined.txt $target/r-ids.txt
  echo '</resources>'
} > "$out"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -M src/main/AndroidManifest.xml -S "$res" "${assets[@]}" -I "$framework" -F $target/resources.ap_

conf=$target/test-classes/com/android/tools
mkdir -p "$conf"
cat > "$conf/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=net.lorbetro.h5box
PROPS
