package com.daltalor.callapi.backend.socialHub;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;

import java.io.IOException;

/**
 * Service definition for SocialHub (v1).
 */
@SuppressWarnings("javadoc")
public class SocialHub extends AbstractGoogleJsonClient {

  static {
    // Loading this class fails with an IllegalStateException (seen by callers as an
    // ExceptionInInitializerError) unless google-api-client is at major version 1 and minor
    // version 15 or later. The major version must be exactly 1, so a 2.x client is rejected as
    // well, even though it is newer.
    com.google.api.client.util.Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1 &&
        com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.25.0 of the socialHub library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * @param builder builder
   */
  SocialHub(Builder builder) {
    // The constructor is package-private, so callers can only get an instance through
    // Builder.build(). Transport, JSON factory, root URL, service path and batch path all come
    // from the builder unchanged.
    super(builder);
  }

  /**
   * This passes straight to the base class, which applies the builder's
   * GoogleClientRequestInitializer, if one was set, to each request. Every create method below
   * calls it before returning the request.
   */
  @Override
  protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * Create a request for the method "callResponse".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link CallResponse#execute()} method to invoke the remote operation.
   *
   * @param content the {@link com.daltalor.callapi.backend.socialHub.model.CallResponseReq}
   * @return the request
   */
  public CallResponse createCallResponse(com.daltalor.callapi.backend.socialHub.model.CallResponseReq content) throws IOException {
    // The request is built with its content first and initialized second, so the initializer sees
    // the body already attached. Nothing is sent until execute() is called on the returned object.
    CallResponse result = new CallResponse(content);
    initialize(result);
    return result;
  }

  /**
   * This is an inner class, not a static one, so it can only be created through a SocialHub
   * instance. SocialHub.this becomes the client that sends it. The call is a POST whose JSON body
   * is the CallResponseReq and whose reply is parsed into CallResponseRes.
   */
  public class CallResponse extends SocialHubRequest<com.daltalor.callapi.backend.socialHub.model.CallResponseRes> {

    /**
     * The path has no leading slash, so it is appended after the root URL and service path. A
     * leading "/" would drop the service path from the base URL.
     */
    private static final String REST_PATH = "callResponse";

    /**
     * Create a request for the method "callResponse".
     *
     * @param content the {@link com.daltalor.callapi.backend.socialHub.model.CallResponseReq}
     */
    protected CallResponse(com.daltalor.callapi.backend.socialHub.model.CallResponseReq content) {
      // content may be null, in which case the POST is sent with no body.
      super(SocialHub.this, "POST", REST_PATH, content, com.daltalor.callapi.backend.socialHub.model.CallResponseRes.class);
    }

    /**
     * This narrows the return type so that chained set calls keep the CallResponse type. The
     * parameter is added as a query parameter, not to the JSON body.
     */
    @Override
    public CallResponse set(String parameterName, Object value) {
      return (CallResponse) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "chat".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link Chat#execute()} method to invoke the remote operation.
   *
   * @param content the {@link com.daltalor.callapi.backend.socialHub.model.ChatMessageReq}
   * @return the request
   */
  public Chat createChat(com.daltalor.callapi.backend.socialHub.model.ChatMessageReq content) throws IOException {
    Chat result = new Chat(content);
    initialize(result);
    return result;
  }

  /**
   * This is a POST of a ChatMessageReq whose reply is parsed into ChatMessageRes. It follows the
   * same construction rules as CallResponse.
   */
  public class Chat extends SocialHubRequest<com.daltalor.callapi.backend.socialHub.model.ChatMessageRes> {

    private static final String REST_PATH = "chat";

    /**
     * Create a request for the method "chat".
     *
     * @param content the {@link com.daltalor.callapi.backend.socialHub.model.ChatMessageReq}
     */
    protected Chat(com.daltalor.callapi.backend.socialHub.model.ChatMessageReq content) {
      super(SocialHub.this, "POST", REST_PATH, content, com.daltalor.callapi.backend.socialHub.model.ChatMessageRes.class);
    }

    /**
     * This narrows the return type for chaining, as in CallResponse.
     */
    @Override
    public Chat set(String parameterName, Object value) {
      return (Chat) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "countryCode".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link CountryCode#execute()} method to invoke the remote operation.
   *
   * @param content the {@link com.daltalor.callapi.backend.socialHub.model.UserRequest}
   * @return the request
   */
  public CountryCode createCountryCode(com.daltalor.callapi.backend.socialHub.model.UserRequest content) throws IOException {
    CountryCode result = new CountryCode(content);
    initialize(result);
    return result;
  }

  /**
   * The reply is parsed into Country. The body is a UserRequest, the same type that PrefixDetails,
   * PushToTrending and ReportUser send.
   */
  public class CountryCode extends SocialHubRequest<com.daltalor.callapi.backend.socialHub.model.Country> {

    private static final String REST_PATH = "countryCode";

    /**
     * Create a request for the method "countryCode".
     *
     * @param content the {@link com.daltalor.callapi.backend.socialHub.model.UserRequest}
     */
    protected CountryCode(com.daltalor.callapi.backend.socialHub.model.UserRequest content) {
      super(SocialHub.this, "POST", REST_PATH, content, com.daltalor.callapi.backend.socialHub.model.Country.class);
    }

    @Override
    public CountryCode set(String parameterName, Object value) {
      return (CountryCode) super.set(parameterName, value);
    }
  }

  public class FcmToTopics extends SocialHubRequest<Void> {

    protected FcmToTopics() {
      super(null, null, null, null, null);
    }

    @Override
    public FcmToTopics set(String parameterName, Object value) {
      return (FcmToTopics) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "fetchFriends".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link FetchFriends#execute()} method to invoke the remote operation.
   *
   * @param content the {@link
   * com.daltalor.callapi.backend.socialHub.model.GetMobileFriendsReq}
   * @return the request
   */
  public FetchFriends createFetchFriends(com.daltalor.callapi.backend.socialHub.model.GetMobileFriendsReq content) throws IOException {
    FetchFriends result = new FetchFriends(content);
    initialize(result);
    return result;
  }

  /**
   * This is a POST of a GetMobileFriendsReq whose reply is parsed into GetMobileFriendsRes.
   */
  public class FetchFriends extends SocialHubRequest<com.daltalor.callapi.backend.socialHub.model.GetMobileFriendsRes> {

    private static final String REST_PATH = "fetchFriends";

    /**
     * Create a request for the method "fetchFriends".
     *
     * @param content the {@link
     * com.daltalor.callapi.backend.socialHub.model.GetMobileFriendsReq}
     */
    protected FetchFriends(com.daltalor.callapi.backend.socialHub.model.GetMobileFriendsReq content) {
      super(SocialHub.this, "POST", REST_PATH, content, com.daltalor.callapi.backend.socialHub.model.GetMobileFriendsRes.class);
    }

    @Override
    public FetchFriends set(String parameterName, Object value) {
      return (FetchFriends) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "initiateCall".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link InitiateCall#execute()} method to invoke the remote operation.
   *
   * @param content the {@link com.daltalor.callapi.backend.socialHub.model.InitiateCallReq}
   * @return the request
   */
  public InitiateCall createInitiateCall(com.daltalor.callapi.backend.socialHub.model.InitiateCallReq content) throws IOException {
    InitiateCall result = new InitiateCall(content);
    initialize(result);
    return result;
  }

  /**
   * This is a POST of an InitiateCallReq whose reply is parsed into InitiateCallRes.
   */
  public class InitiateCall extends SocialHubRequest<com.daltalor.callapi.backend.socialHub.model.InitiateCallRes> {

    private static final String REST_PATH = "initiateCall";

    /**
     * Create a request for the method "initiateCall".
     *
     * @param content the {@link com.daltalor.callapi.backend.socialHub.model.InitiateCallReq}
     */
    protected InitiateCall(com.daltalor.callapi.backend.socialHub.model.InitiateCallReq content) {
      super(SocialHub.this, "POST", REST_PATH, content, com.daltalor.callapi.backend.socialHub.model.InitiateCallRes.class);
    }

    @Override
    public InitiateCall set(String parameterName, Object value) {
      return (InitiateCall) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "inviteRequest".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link InviteRequest#execute()} method to invoke the remote operation.
   *
   * @param content the {@link com.daltalor.callapi.backend.socialHub.model.InviteRequestsReq}
   * @return the request
   */
  public InviteRequest createInviteRequest(com.daltalor.callapi.backend.socialHub.model.InviteRequestsReq content) throws IOException {
    InviteRequest result = new InviteRequest(content);
    initialize(result);
    return result;
  }

  /**
   * This is a POST of an InviteRequestsReq whose reply is parsed into InviteRequestsRes.
   */
  public class InviteRequest extends SocialHubRequest<com.daltalor.callapi.backend.socialHub.model.InviteRequestsRes> {

    private static final String REST_PATH = "inviteRequest";

    /**
     * Create a request for the method "inviteRequest".
     *
     * @param content the {@link com.daltalor.callapi.backend.socialHub.model.InviteRequestsReq}
     */
    protected InviteRequest(com.daltalor.callapi.backend.socialHub.model.InviteRequestsReq content) {
      super(SocialHub.this, "POST", REST_PATH, content, com.daltalor.callapi.backend.socialHub.model.InviteRequestsRes.class);
    }

    @Override
    public InviteRequest set(String parameterName, Object value) {
      return (InviteRequest) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "prefixDetails".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link PrefixDetails#execute()} method to invoke the remote operation.
   *
   * @param content the {@link com.daltalor.callapi.backend.socialHub.model.UserRequest}
   * @return the request
   */
  public PrefixDetails createPrefixDetails(com.daltalor.callapi.backend.socialHub.model.UserRequest content) throws IOException {
    PrefixDetails result = new PrefixDetails(content);
    initialize(result);
    return result;
  }

  /**
   * This takes the same UserRequest body as CountryCode but parses the reply into
   * PrefixDetailsRes.
   */
  public class PrefixDetails extends SocialHubRequest<com.daltalor.callapi.backend.socialHub.model.PrefixDetailsRes> {

    private static final String REST_PATH = "prefixDetails";

    /**
     * Create a request for the method "prefixDetails".
     *
     * @param content the {@link com.daltalor.callapi.backend.socialHub.model.UserRequest}
     */
    protected PrefixDetails(com.daltalor.callapi.backend.socialHub.model.UserRequest content) {
      super(SocialHub.this, "POST", REST_PATH, content, com.daltalor.callapi.backend.socialHub.model.PrefixDetailsRes.class);
    }

    @Override
    public PrefixDetails set(String parameterName, Object value) {
      return (PrefixDetails) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "pushToTrending".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link PushToTrending#execute()} method to invoke the remote operation.
   *
   * @param content the {@link com.daltalor.callapi.backend.socialHub.model.UserRequest}
   * @return the request
   */
  public PushToTrending createPushToTrending(com.daltalor.callapi.backend.socialHub.model.UserRequest content) throws IOException {
    PushToTrending result = new PushToTrending(content);
    initialize(result);
    return result;
  }

  /**
   * The response class is Void, so execute() does not map the reply to an object and returns null.
   * Use executeUnparsed() to get the raw HTTP response.
   */
  public class PushToTrending extends SocialHubRequest<Void> {

    private static final String REST_PATH = "pushToTrending";

    /**
     * Create a request for the method "pushToTrending".
     *
     * @param content the {@link com.daltalor.callapi.backend.socialHub.model.UserRequest}
     */
    protected PushToTrending(com.daltalor.callapi.backend.socialHub.model.UserRequest content) {
      super(SocialHub.this, "POST", REST_PATH, content, Void.class);
    }

    @Override
    public PushToTrending set(String parameterName, Object value) {
      return (PushToTrending) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "registerUser".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link RegisterUser#execute()} method to invoke the remote operation.
   *
   * @param content the {@link
   * com.daltalor.callapi.backend.socialHub.model.RegistrationReq}
   * @return the request
   */
  public RegisterUser createRegisterUser(com.daltalor.callapi.backend.socialHub.model.RegistrationReq content) throws IOException {
    RegisterUser result = new RegisterUser(content);
    initialize(result);
    return result;
  }

  /**
   * This is a POST of a RegistrationReq whose reply is parsed into RegistrationRes.
   * UpdateProfileInfo sends the same body type but expects no reply.
   */
  public class RegisterUser extends SocialHubRequest<com.daltalor.callapi.backend.socialHub.model.RegistrationRes> {

    private static final String REST_PATH = "registerUser";

    /**
     * Create a request for the method "registerUser".
     *
     * @param content the {@link
     * com.daltalor.callapi.backend.socialHub.model.RegistrationReq}
     */
    protected RegisterUser(com.daltalor.callapi.backend.socialHub.model.RegistrationReq content) {
      super(SocialHub.this, "POST", REST_PATH, content, com.daltalor.callapi.backend.socialHub.model.RegistrationRes.class);
    }

    @Override
    public RegisterUser set(String parameterName, Object value) {
      return (RegisterUser) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "reportUser".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link ReportUser#execute()} method to invoke the remote operation.
   *
   * @param content the {@link com.daltalor.callapi.backend.socialHub.model.UserRequest}
   * @return the request
   */
  public ReportUser createReportUser(com.daltalor.callapi.backend.socialHub.model.UserRequest content) throws IOException {
    ReportUser result = new ReportUser(content);
    initialize(result);
    return result;
  }

  /**
   * This uses a Void response class like PushToTrending, so execute() returns null.
   */
  public class ReportUser extends SocialHubRequest<Void> {

    private static final String REST_PATH = "reportUser";

    /**
     * Create a request for the method "reportUser".
     *
     * @param content the {@link com.daltalor.callapi.backend.socialHub.model.UserRequest}
     */
    protected ReportUser(com.daltalor.callapi.backend.socialHub.model.UserRequest content) {
      super(SocialHub.this, "POST", REST_PATH, content, Void.class);
    }

    @Override
    public ReportUser set(String parameterName, Object value) {
      return (ReportUser) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "searchDocUsersName".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link SearchDocUsersName#execute()} method to invoke the remote
   * operation.
   *
   * @param content the {@link
   * com.daltalor.callapi.backend.socialHub.model.SearchDocUsersReq}
   * @return the request
   */
  public SearchDocUsersName createSearchDocUsersName(com.daltalor.callapi.backend.socialHub.model.SearchDocUsersReq content) throws IOException {
    SearchDocUsersName result = new SearchDocUsersName(content);
    initialize(result);
    return result;
  }

  /**
   * This is a POST of a SearchDocUsersReq whose reply is parsed into SearchDocUsersRes.
   */
  public class SearchDocUsersName extends SocialHubRequest<com.daltalor.callapi.backend.socialHub.model.SearchDocUsersRes> {

    private static final String REST_PATH = "searchDocUsersName";

    /**
     * Create a request for the method "searchDocUsersName".
     *
     * @param content the {@link
     * com.daltalor.callapi.backend.socialHub.model.SearchDocUsersReq}
     */
    protected SearchDocUsersName(com.daltalor.callapi.backend.socialHub.model.SearchDocUsersReq content) {
      super(SocialHub.this, "POST", REST_PATH, content, com.daltalor.callapi.backend.socialHub.model.SearchDocUsersRes.class);
    }

    @Override
    public SearchDocUsersName set(String parameterName, Object value) {
      return (SearchDocUsersName) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "searchUsersName".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link SearchUsersName#execute()} method to invoke the remote operation.
   *
   * @param content the {@link com.daltalor.callapi.backend.socialHub.model.SearchUsersReq}
   * @return the request
   */
  public SearchUsersName createSearchUsersName(com.daltalor.callapi.backend.socialHub.model.SearchUsersReq content) throws IOException {
    SearchUsersName result = new SearchUsersName(content);
    initialize(result);
    return result;
  }

  /**
   * This is a POST of a SearchUsersReq whose reply is parsed into SearchUsersRes.
   */
  public class SearchUsersName extends SocialHubRequest<com.daltalor.callapi.backend.socialHub.model.SearchUsersRes> {

    private static final String REST_PATH = "searchUsersName";

    /**
     * Create a request for the method "searchUsersName".
     *
     * @param content the {@link com.daltalor.callapi.backend.socialHub.model.SearchUsersReq}
     */
    protected SearchUsersName(com.daltalor.callapi.backend.socialHub.model.SearchUsersReq content) {
      super(SocialHub.this, "POST", REST_PATH, content, com.daltalor.callapi.backend.socialHub.model.SearchUsersRes.class);
    }

    @Override
    public SearchUsersName set(String parameterName, Object value) {
      return (SearchUsersName) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "sendFile".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link SendFile#execute()} method to invoke the remote operation.
   *
   * @param content the {@link com.daltalor.callapi.backend.socialHub.model.SendFileReq}
   * @return the request
   */
  public SendFile createSendFile(com.daltalor.callapi.backend.socialHub.model.SendFileReq content) throws IOException {
    SendFile result = new SendFile(content);
    initialize(result);
    return result;
  }

  /**
   * This is a POST of a SendFileReq whose reply is parsed into SendFileRes.
   */
  public class SendFile extends SocialHubRequest<com.daltalor.callapi.backend.socialHub.model.SendFileRes> {

    private static final String REST_PATH = "sendFile";

    /**
     * Create a request for the method "sendFile".
     *
     * @param content the {@link com.daltalor.callapi.backend.socialHub.model.SendFileReq}
     */
    protected SendFile(com.daltalor.callapi.backend.socialHub.model.SendFileReq content) {
      super(SocialHub.this, "POST", REST_PATH, content, com.daltalor.callapi.backend.socialHub.model.SendFileRes.class);
    }

    @Override
    public SendFile set(String parameterName, Object value) {
      return (SendFile) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "setProfilePicture".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link SetProfilePicture#execute()} method to invoke the remote operation.
   *
   * @param content the {@link
   * com.daltalor.callapi.backend.socialHub.model.PictureSetProfileReq}
   * @return the request
   */
  public SetProfilePicture createSetProfilePicture(com.daltalor.callapi.backend.socialHub.model.PictureSetProfileReq content) throws IOException {
    SetProfilePicture result = new SetProfilePicture(content);
    initialize(result);
    return result;
  }

  /**
   * This has a Void response class, so execute() returns null. It is separate from UploadPicture,
   * which returns a PictureUploadRes.
   */
  public class SetProfilePicture extends SocialHubRequest<Void> {

    private static final String REST_PATH = "setProfilePicture";

    /**
     * Create a request for the method "setProfilePicture".
     *
     * @param content the {@link
     * com.daltalor.callapi.backend.socialHub.model.PictureSetProfileReq}
     */
    protected SetProfilePicture(com.daltalor.callapi.backend.socialHub.model.PictureSetProfileReq content) {
      super(SocialHub.this, "POST", REST_PATH, content, Void.class);
    }

    @Override
    public SetProfilePicture set(String parameterName, Object value) {
      return (SetProfilePicture) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "updateProfileInfo".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link UpdateProfileInfo#execute()} method to invoke the remote operation.
   *
   * @param content the {@link
   * com.daltalor.callapi.backend.socialHub.model.RegistrationReq}
   * @return the request
   */
  public UpdateProfileInfo createUpdateProfileInfo(com.daltalor.callapi.backend.socialHub.model.RegistrationReq content) throws IOException {
    UpdateProfileInfo result = new UpdateProfileInfo(content);
    initialize(result);
    return result;
  }

  /**
   * This reuses RegistrationReq as its body but has a Void response class, so execute() returns
   * null.
   */
  public class UpdateProfileInfo extends SocialHubRequest<Void> {

    private static final String REST_PATH = "updateProfileInfo";

    /**
     * Create a request for the method "updateProfileInfo".
     *
     * @param content the {@link
     * com.daltalor.callapi.backend.socialHub.model.RegistrationReq}
     */
    protected UpdateProfileInfo(com.daltalor.callapi.backend.socialHub.model.RegistrationReq content) {
      super(SocialHub.this, "POST", REST_PATH, content, Void.class);
    }

    @Override
    public UpdateProfileInfo set(String parameterName, Object value) {
      return (UpdateProfileInfo) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "uploadPicture".
   *
   * This request holds the parameters needed by the socialHub server.  After setting any optional
   * parameters, call the {@link UploadPicture#execute()} method to invoke the remote operation.
   *
   * @param content the {@link
   * com.daltalor.callapi.backend.socialHub.model.PictureUploadReq}
   * @return the request
   */
  public UploadPicture createUploadPicture(com.daltalor.callapi.backend.socialHub.model.PictureUploadReq content) throws IOException {
    UploadPicture result = new UploadPicture(content);
    initialize(result);
    return result;
  }

  /**
   * This is a POST of a PictureUploadReq whose reply is parsed into PictureUploadRes.
   */
  public class UploadPicture extends SocialHubRequest<com.daltalor.callapi.backend.socialHub.model.PictureUploadRes> {

    private static final String REST_PATH = "uploadPicture";

    /**
     * Create a request for the method "uploadPicture".
     *
     * @param content the {@link
     * com.daltalor.callapi.backend.socialHub.model.PictureUploadReq}
     */
    protected UploadPicture(com.daltalor.callapi.backend.socialHub.model.PictureUploadReq content) {
      super(SocialHub.this, "POST", REST_PATH, content, com.daltalor.callapi.backend.socialHub.model.PictureUploadRes.class);
    }

    @Override
    public UploadPicture set(String parameterName, Object value) {
      return (UploadPicture) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link SocialHub}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // The request base URL is the root URL followed by the service path, so the root must end
      // with "/" and the service path must not start with one. The final false means replies are
      // read as plain JSON objects, not unwrapped from a top-level "data" field.
      super(
          transport,
          jsonFactory,
          "https://socialhub-backend.example/_ah/api/",
          "socialHub/v1/",
          httpRequestInitializer,
          false);
      // Batch requests go to the root URL plus "batch". A later setRootUrl changes where that path
      // resolves, but not the path value itself.
      setBatchPath("batch");
    }

    /** Builds a new instance of {@link SocialHub}. */
    @Override
  
    public SocialHub build() {
      // Each call returns a new, independent client built from the builder's current settings.
      return new SocialHub(this);
    }

    /**
     * This and the setters below only narrow the return type, so that chained builder calls keep
     * the Builder type.
     */
    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setHttpRequestInitializer(com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    /**
     * Setting this to true also turns off both the pattern checks and the required-parameter
     * checks above.
     */
    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link SocialHubRequestInitializer}.
     */
    @Override
    public Builder setGoogleClientRequestInitializer(
        com.google.api.client.googleapis.services.GoogleClientRequestInitializer googleClientRequestInitializer) {
      // If the initializer is a SocialHubRequestInitializer, its initializeSocialHubRequest hook
      // runs for every request created by this client.
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }

    @Override
    public Builder setBatchPath(String batchPath) {
      return (Builder) super.setBatchPath(batchPath);
    }
  }
}
