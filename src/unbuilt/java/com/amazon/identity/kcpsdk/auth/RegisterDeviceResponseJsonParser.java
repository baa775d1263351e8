/*
 * Sets up a JsonParserBase for RegisterDeviceResponse with this class's qualified name and a
 * factory, defaulting to DefaultParserFactory.
 */
package com.amazon.identity.kcpsdk.auth;

public class RegisterDeviceResponseJsonParser extends JsonParserBase<RegisterDeviceResponse> {

	public RegisterDeviceResponseJsonParser() {
		this(new DefaultParserFactory());
	}

	public RegisterDeviceResponseJsonParser(final ParserFactory factory) {
		super("com.amazon.identity.kcpsdk.auth.RegisterDeviceResponseJsonParser", factory);
	}
}
