-- Stand-in: the file store service of the project's local test server. Prosody's own file share
-- hands out slots for HTTP PUT, which a MIDP phone cannot send; this store is found by discovery
-- as one (identity store/file, feature urn:xmpp:http:upload:0), and its data form names the "url"
-- that takes an item by HTTP POST of its data to the url followed by the item's name. The items
-- are kept in memory; a GET of the same address gives one back.
local dataform = require "util.dataforms".new;

module:depends "disco";
module:depends "http";
module:add_identity("store", "file", module:get_option_string("name", "Media store"));
module:add_feature("urn:xmpp:http:upload:0");
module:add_extension(dataform {
	{ name = "FORM_TYPE", type = "hidden", value = "urn:xmpp:http:upload:0" },
	{ name = "url", type = "text-single" },
}:form({ url = module:http_url() .. "/" }, "result"));

local items = {};

module:provides("http", {
	route = {
		["POST /*"] = function(event, name)
			items[name] = event.request.body;
			return 201;
		end;
		["GET /*"] = function(event, name)
			return items[name] or 404;
		end;
	};
});
