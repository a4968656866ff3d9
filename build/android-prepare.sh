#!/usr/bin/env bash
# Build step run by Maven (antrun) at generate-sources: unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class path, makes the
# support-library ones use androidx, and runs Debian's aapt to make R.java for the
# app, the shared library and the AARs, plus the resource apk that Robolectric reads.
# Usage: android-prepare.sh BUILD_DIR JARJAR_CLASSPATH FRAMEWORK_RES_APK
set -euo pipefail
B=$1; JARJAR_CP=$2; FRAMEWORK=$3
cd "$(dirname "$0")/.."
X=$B/aar-x; C=$B/classes; R=$B/generated-sources/r
mkdir -p "$X" "$C" "$R"

# Old support-library AARs, rewritten to androidx (first match wins).
RULES=$B/jarjar-rules.txt
cat > "$RULES" <<'RULES'
rule android.support.annotation.** androidx.annotation.@1
rule android.support.v4.app.ActivityCompat androidx.core.app.ActivityCompat
rule android.support.v4.app.** androidx.fragment.app.@1
rule android.support.v4.content.** androidx.core.content.@1
rule android.support.v4.graphics.** androidx.core.graphics.@1
rule android.support.v4.view.** androidx.core.view.@1
rule android.support.v4.util.** androidx.collection.@1
rule android.support.v7.widget.AppCompat* androidx.appcompat.widget.AppCompat@1
rule android.support.v7.widget.TintTypedArray androidx.appcompat.widget.TintTypedArray
rule android.support.v7.widget.** androidx.recyclerview.widget.@1
RULES

for f in "$B"/aar/*.aar; do
  d=$X/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  unzip -q -o "$f" -d "$d"
  case "$(basename "$f")" in
    com.afollestad.*|com.github.sundeepk.*|me.zhanghai.*)
      java -cp "$JARJAR_CP" org.pantsbuild.jarjar.Main process "$RULES" "$d/classes.jar" "$d/classes-x.jar"
      mv "$d/classes-x.jar" "$d/classes.jar"
      [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i \
        -e 's/android\.support\.v7\.widget\.RecyclerView/androidx.recyclerview.widget.RecyclerView/g' \
        -e 's/android\.support\.v7\.widget\.AppCompat/androidx.appcompat.widget.AppCompat/g' {} + ;;
  esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -q -o "$j" -d "$C" || [ $? = 11 ]; }
  done
  # What aapt 1 rejects in these AARs.
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  fi
done

# One aapt run: the app's res first, then every AAR that has res/.
args=(); pkgs=net.ixvetec.eschool.sharedlib
for d in "$X"/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs="$pkgs:$p"
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${args[@]}" "${assets[@]}" -J "$R" -F "$B/resources.ap_" --extra-packages "$pkgs"
