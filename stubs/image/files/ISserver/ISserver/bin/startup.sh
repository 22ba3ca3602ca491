#!/bin/sh
# Sample startup command: leaves a line in the install dir's trace.
echo "Integration Server started" >> trace.txt
