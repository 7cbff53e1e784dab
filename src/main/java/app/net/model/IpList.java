package app.net.model;

/**
 * The reply of the address lookup service; nothing reads its content.
 */
public class IpList {
}
