#!/bin/sh
# Sample shutdown command: leaves a line in the install dir's trace.
echo "Integration Server stopped" >> trace.txt
