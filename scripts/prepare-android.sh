#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path, so this unpacks the
# AARs that dependency:copy-dependencies left in target/aars, then lets aapt make R and the resource
# package that Robolectric reads.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
out=$target/aar-unpacked
mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=(-S "$base/src/main/res")
pkgs=()
for scope in compile runtime provided test; do
	[ -d "$target/aars/$scope" ] || continue
	dest=$target/classes
	[ "$scope" = test ] && dest=$target/test-classes
	for aar in "$target/aars/$scope"/*.aar; do
		dir=$out/$(basename "$aar" .aar)
		rm -rf "$dir"
		mkdir -p "$dir"
		unzip -qo "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'module-info.class' 'META-INF/versions/*'
		done
		[ "$scope" = test ] && continue
		if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
			# aapt v1 does not know the <id name="x"/> shorthand
			find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
			res+=(-S "$dir/res")
			pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
		fi
	done
done
rm -f "$target/classes/module-info.class" "$target/test-classes/module-info.class"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
	"${res[@]}" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.selsatec.chat
CONF
