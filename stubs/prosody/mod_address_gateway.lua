-- Stand-in: a small gateway of the project's local test server (Prosody here offers none). It is
-- no real bridge to another network: it answers what a client asks a gateway (XEP-0100).
-- disco#info: a gateway identity with jabber:iq:gateway and jabber:iq:register (the feature by
-- which the client lists it as a transport).
-- jabber:iq:gateway: get gives the description and an empty prompt; set turns the typed address
-- (user@example.com) into a jid of this component (user%example.com@<component>).
local st = require "util.stanza";

module:depends "disco";
module:add_identity("gateway", "smtp", module:get_option_string("name", "Mail gateway"));
module:add_feature("jabber:iq:gateway");
module:add_feature("jabber:iq:register");

module:hook("iq-get/host/jabber:iq:gateway:query", function(event)
	event.origin.send(st.reply(event.stanza):query("jabber:iq:gateway")
		:text_tag("desc", "Enter the e-mail address of the person you want to contact")
		:tag("prompt"):up());
	return true;
end);

module:hook("iq-set/host/jabber:iq:gateway:query", function(event)
	local address = event.stanza.tags[1]:get_child_text("prompt");
	if not address or address == "" then
		event.origin.send(st.error_reply(event.stanza, "modify", "bad-request"));
	else
		local jid = address:gsub("@", "%%") .. "@" .. module.host;
		event.origin.send(st.reply(event.stanza):query("jabber:iq:gateway"):text_tag("jid", jid));
	end
	return true;
end);
