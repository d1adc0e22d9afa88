package nl.obrorex.poetry.data;

public final class R
{
}
