#!/bin/bash
# Builds Canyon, then runs the example: reads customers with their orders (delimited),
# prints them, writes them fixed-length to target/example, and shows the written files.
set -e
cd "$(dirname "$0")/.."
mvn -B -q compile org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath -Dmdep.outputFile=target/classpath.txt
mkdir -p target/example
javac -d target/example -cp target/classes example/*.java
cd target/example
java -cp ".:../../example:../classes:$(cat ../classpath.txt)" example.Example
echo "== customers.txt"
cat customers.txt
echo "== orders.txt"
cat orders.txt
