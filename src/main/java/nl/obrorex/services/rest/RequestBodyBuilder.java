/*
 * Produces a RequestBody once its content has been assembled.
 */
package nl.obrorex.services.rest;

public interface RequestBodyBuilder
{
	RequestBody build();
}
