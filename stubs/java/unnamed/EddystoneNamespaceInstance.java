// Stand-in for the services library's beacon namespace-plus-instance id (renamed; not served here).
package unnamed;

final class EddystoneNamespaceInstance extends ByteId {
    EddystoneNamespaceInstance(byte[] bytes) {
        super(bytes);
    }
}
