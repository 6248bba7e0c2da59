#!/bin/sh
# Build step (generate-sources): copies the built sources, unpacks the AARs, links the resources
# with Debian's aapt (R classes and target/resources.ap_) and writes the kotlinx.android.synthetic
# stand-in's properties. Run by Maven from the project root.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk

# 1. Sources: src/main/java less the files that the README lists as left out ("- `path`").
rm -rf $T/app-src && mkdir -p $T/app-src
cp -r src/main/java/. $T/app-src/
sed -n '/^## Left out/,/^## /p' README.md | sed -n 's/^- `\([^`]*\)`.*/\1/p' | while read -r f; do
  rm -f "$T/app-src/${f#src/main/java/}"
done

# 2. AARs: unpack once; their classes go into target/classes, their res are rewritten for aapt 10.
mkdir -p $T/classes
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' {} +
    ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$d/res" --include='*.xml' | sort -u | sed 's#@+id/##')
    mkdir -p "$d/res/values"
    { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
      for i in $ids; do echo "<item type=\"id\" name=\"$i\"/>"; done
      echo '</resources>'; } > "$d/res/values/aapt1_ids.xml"
  fi
done

# Kotlin's module files, so that the AARs' top-level functions (e.g. core-ktx's toUri) resolve.
for d in $T/aar/*/; do
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true
done

# 3. Resources: one aapt run writes R for the app's packages and every AAR package that has res.
S="-S src/main/res"
P="com.norvirex.norvirex:com.norvirex.android:com.tenbis.library"
for d in $T/aar/*/; do
  [ -d "$d/res" ] || continue
  [ -n "$(ls "$d/res" | grep -v '^values$')" ] || [ -n "$(ls "$d/res/values" | grep -v aapt1_ids)" ] || continue
  S="$S -S ${d}res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets $S -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$P"

# 4. kotlinx.android.synthetic stand-in.
python3 stubs/synthetic/generate.py $T/app-src src/main/res $T/generated-sources/synthetic
