#!/usr/bin/env bash
# Build helper: puts the classes of the AAR dependencies on the class path and runs Debian's aapt
# to make the app's R, the library R classes and resources.ap_ for Robolectric.
# Usage: android-res.sh <basedir> <builddir>
set -euo pipefail
base=$1; out=$2
and=$out/android
mkdir -p "$and/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
main_aars=$(cat "$and/main-aars.txt" 2>/dev/null || true)
all_aars=$(cat "$and/all-aars.txt" 2>/dev/null || true)

unpack_jars() { # $1 aar dir, $2 target classes dir
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || true
  done
}

res_args=()
n=0
IFS=':' read -r -a aars <<< "$all_aars"
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  n=$((n + 1))
  dir=$and/aar/$(printf '%03d' $n)-$(basename "$aar" .aar)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt2-era resources that Debian's aapt (v1) refuses.
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[A-Za-z]+")#<attr \1#g' {} +
      find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  case ":$main_aars:" in
    *":$aar:"*) unpack_jars "$dir" "$out/classes" ;;
    *) unpack_jars "$dir" "$out/test-classes" ;;
  esac
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
done

app_pkg=com.talririo.jiafeigou
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$and/resources.ap_" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}"

rjava=$out/generated-sources/r/${app_pkg//.//}/R.java
sed -i 's/public static final class /public static class /' "$rjava"
types=$(grep -oE 'public static class [a-z_]+' "$rjava" | awk '{print $4}')

write_r() { # $1 package
  local pkg=$1 f t
  [ "$pkg" = "$app_pkg" ] && return
  f=$out/generated-sources/r/${pkg//.//}/R.java
  mkdir -p "$(dirname "$f")"
  { echo "package $pkg;"
    echo "public final class R { private R() {}"
    for t in $types; do echo "  public static class $t extends $app_pkg.R.$t {}"; done
    echo "}"; } > "$f"
}
# R classes of the libraries, and of the packages the code names R under.
for dir in "$and"/aar/*/; do
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && write_r "$pkg"
  fi
done
for pkg in com.talririo.smart.base com.bytedance com.lxj.xpopup; do write_r "$pkg"; done

# Stand-in native libraries that the code loads with System.loadLibrary (stubs/native/*.c).
mkdir -p "$out/native"
for src in "$base"/stubs/native/*.c; do
  [ -f "$src" ] || continue
  lib=$out/native/lib$(basename "$src" .c).so
  [ "$lib" -nt "$src" ] || gcc -shared -fPIC -o "$lib" "$src"
done
