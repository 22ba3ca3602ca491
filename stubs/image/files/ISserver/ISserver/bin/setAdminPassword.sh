#!/bin/sh
# Sample administrator password script: gets the encrypted password, its key and the
# change-at-first-login flag, and leaves them in the install dir's trace.
echo "Integration Server administrator password set: encrypted=$1 key=$2 changeAtFirstLogin=$3" >> trace.txt
