// Stand-in for the REST SDK's default OAuth parameters: a request without any.
package app.component.impl;

import app.rest.parser.OauthParams;

public class DefaultRenderer implements OauthParams {
}
