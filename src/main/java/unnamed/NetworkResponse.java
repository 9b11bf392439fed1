package unnamed;

/**
 * What a NetworkRequester gets back from the network.
 */
public class NetworkResponse {
}
