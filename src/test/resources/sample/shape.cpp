#include "Shape.h"
#include "Unused.h"

int Shape::area(Canvas* c)
{
	int n = 0;
	do
	{
		n++; // one more
	} while (n < c->width);
	c->resize({n, n});
	return n;
}

void helper(Base& b)
{
}
