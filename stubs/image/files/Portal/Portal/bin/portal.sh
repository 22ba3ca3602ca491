#!/bin/sh
# Sample portal command, "start" or "stop": leaves a line in the install dir's trace.
echo "Portal Server $1" >> trace.txt
