#!/bin/bash
# Runs one of the project's programs with the built classes and the libraries on the class path.
#
#   ./run.sh MAIN_CLASS [ARGUMENTS...]
#
# e.g.  xvfb-run -a ./run.sh webtool.app.WebtoolApp -config 001_webtool/config/site-testing.xml
#       ./run.sh webtool.app.WebtoolApp -config 001_webtool/config/site-testing.xml -cmd -help
#       xvfb-run -a ./run.sh com.ellelia.jtest.rulewizard.RuleWizardApp
#
# install.root is the project's install tree, install/: the data files the jobs read at run time
# (report stylesheets, dictionaries, rules, browser files).
#
# Build the modules first (mvn -B install -DskipTests). The libraries' class path is asked of
# Maven once and kept in target/classpath.txt; delete that file after changing a pom.xml.
set -e
cd "$(dirname "$0")"
root=$(pwd)
main=${1:?usage: ./run.sh MAIN_CLASS [ARGUMENTS...]}
shift

modules="stubs 002_ellelia 001_webtool 003_rulewizard"
cpfile=target/classpath.txt
if [ ! -s "$cpfile" ]; then
  mkdir -p target
  # Each module writes the jars it uses (the project's own artifacts left out) to its target/.
  mvn -q -B -Dstyle.color=never dependency:build-classpath -Dmdep.outputFile=target/deps-classpath.txt \
      -DexcludeGroupIds=webtool >&2
  for m in $modules; do
    [ -f "$m/target/deps-classpath.txt" ] && { tr ':' '\n' < "$m/target/deps-classpath.txt"; echo; }
  done | awk 'NF && !seen[$0]++' | paste -sd: - > "$cpfile"
fi

# The stand-ins come first, so that they shadow the served jars they patch.
cp=""
for m in $modules; do
  cp="$cp${cp:+:}$root/$m/target/classes"
done
cp="$cp:$(cat "$cpfile")"

exec java \
  -Dinstall.root="$root/install" \
  --add-opens java.base/java.lang=ALL-UNNAMED \
  --add-exports java.xml/com.sun.org.apache.xerces.internal.xni=ALL-UNNAMED \
  --add-exports java.xml/com.sun.org.apache.xerces.internal.xni.parser=ALL-UNNAMED \
  -cp "$cp" "$main" "$@"
