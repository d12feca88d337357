-- Prosody configuration of the project's local test server (started by prosody/start.sh).
-- Client connections on loopback only, no TLS: SCRAM-SHA-1 and PLAIN are offered in the clear.

data_path = "/tmp/xmpp-client-prosody/data"
pidfile = "/tmp/xmpp-client-prosody/prosody.pid"
log = { info = "/tmp/xmpp-client-prosody/prosody.log" }
certificates = "/tmp/xmpp-client-prosody" -- no TLS: no certificates are needed
-- the stand-ins (gateway, file store): prosody/start.sh links stubs/prosody here
plugin_paths = { "/tmp/xmpp-client-prosody/plugins" }

-- started by root on a test machine: stay root instead of refusing to start
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
http_ports = { 5280 } -- the stand-in file store's uploads, plain HTTP on loopback
https_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"

modules_enabled = { "roster", "saslauth", "disco", "vcard", "posix" }
modules_disabled = { "s2s" }

VirtualHost "localhost"

Component "conference.localhost" "muc"

-- user search (XEP-0055) over every account's vCard
Component "search.localhost" "vjud"
    vjud_mode = "all"

-- the stand-in gateway (stubs/prosody/mod_address_gateway.lua)
Component "gateway.localhost" "address_gateway"

-- the stand-in file store (stubs/prosody/mod_media_store.lua), its uploads at http://localhost:5280/
Component "media.localhost" "media_store"
    http_host = "localhost"
