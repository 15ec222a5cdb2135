/*
 * Declares a package-private class with no fields, methods or behavior.
 */
package y.layout.router;


class ChannelRouter$1
{
}
