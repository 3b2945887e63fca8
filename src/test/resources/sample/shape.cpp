#include "Shape.h"
#include "Unused.h"

int Shape::area(Canvas* c)
{
	int n = 0;
	do
	{
		n++; // one more
	} while (n < c->width);
	return n;
}

void helper(Base& b)
{
}
