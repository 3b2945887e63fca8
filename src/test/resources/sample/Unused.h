class Unused
{
	int count;
};
