// Stand-in for the REST SDK's component provider: hands out the request's OAuth parameters and the reply's parser.
package app.rest.parser;

public interface ComponentProvider {

    OauthParams createRenderer();

    Controller createController();
}
